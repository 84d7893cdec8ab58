package ui.intro;

import abcd.GameCanvas;
import ui.logo.LogoScreen;

/** A short splash of its picture, then the menu. */
public class FirstIntro extends LogoScreen
{
	public FirstIntro(final GameCanvas host)
	{
		super(host, "/logo/splogo.png");
	}
}
