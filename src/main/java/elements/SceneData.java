/*
 * Reads a scene file into spawn points and sprites. load(String) opens the resource and passes it
 * to load(DataInputStream). That reads a byte count of spawn triples, then a byte count of sprite
 * records, each creating a sprite with its image, tile position, frame, bounds and stats. Within
 * one load, sprites with the same image path share one Image. release disposes every sprite and
 * empties both fields.
 */
package elements;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 一个场景的数据: 出生点与场景精灵. 精灵 k 以 "" + (51 + k) 为键, 与地图碰撞码相同.
 */
public final class SceneData {
    public Hashtable sprites = new Hashtable();
    /** [编号] = {列, 行, 朝向} */
    public int[][] spawnPoints = null;

    public void load(String path) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        load(in);
        in.close();
    }

    public void load(DataInputStream in) throws IOException {
        // Every field is an unsigned byte, so columns, rows and counts range over 0..255.
        spawnPoints = new int[in.readUnsignedByte()][3];
        for (int i = 0; i < spawnPoints.length; i++) {
            for (int j = 0; j < 3; j++) {
                spawnPoints[i][j] = in.readUnsignedByte();
            }
        }
        Hashtable images = new Hashtable();
        int n = in.readUnsignedByte();
        for (int k = 0; k < n; k++) {
            String path = in.readUTF();
            Image img = (Image) images.get(path);
            if (img == null) {
                img = tools.Text.loadImage(path);
                images.put(path, img);
            }
            Sprite sp = new Sprite(img, in.readUnsignedByte(), in.readUnsignedByte());
            sp.id = Integer.toString(in.readUnsignedShort());
            sp.type = in.readUnsignedByte();
            int col = in.readUnsignedByte();
            // The column is read into a local before the row, which keeps the file's field order.
            sp.setPosition(col * TileMap.tileSize, in.readUnsignedByte() * TileMap.tileSize);
            sp.facing = in.readUnsignedByte();
            // The start frame is facing*4.
            sp.setFrame(sp.facing * 4);
            sp.setBounds(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
            sp.stats = new LevelStats(in.readUnsignedShort());
            sp.stationary = (in.readUnsignedByte() & 1) != 0;
            // k starts at 0, so the first sprite is keyed "51". Loading over a table that already
            // holds sprites replaces entries with equal keys and keeps the others.
            sprites.put(Integer.toString(51 + k), sp);
        }
    }

    public void release() {
        for (Enumeration e = sprites.elements(); e.hasMoreElements();) {
            ((Sprite) e.nextElement()).dispose();
        }
        sprites.clear();
        spawnPoints = null;
    }
}
