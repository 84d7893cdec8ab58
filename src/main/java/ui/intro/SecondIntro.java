package ui.intro;

import abcd.GameCanvas;
import ui.logo.LogoScreen;

/** A short splash of its picture, then the menu. */
public class SecondIntro extends LogoScreen
{
	public SecondIntro(final GameCanvas host)
	{
		super(host, "/title/DH.png");
	}
}
