/*
 * Reads every scene from one binary resource into a Hashtable keyed by scene name. loadScene
 * checks the header, reads a one-byte scene count, then reads each name followed by the data that
 * SceneData.load consumes from the same stream.
 */
package elements;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/** 
 * <b>场景管理器</b>
 * <p>从资源文件中读取所有场景, 按场景名存入列表.
 */
public final class SceneLoader {

    /** 场景对象列表, 以场景名为键. */
    public Hashtable scenes = null;
    
    /** 场景对象数. 该数值决定了scenes列表的大小*/
    public int sceneCount = 0;
    
    /** 构建 场景管理器 完成了HashTable类型的场景列表(Hashtable scenes)的初始化. */
    public SceneLoader() {
        // If loadScene is called again, it adds to this table, and a scene name that is already
        // present has its entry replaced by Hashtable.put.
        scenes = new Hashtable(); // 完成了HashTable类型的场景列表的初始化
    }
    
    /**
     * 载入场景<br>
     * 
     * <br><b>文件读取格式说明：</b>
     * <br>
     * <br>因为文件中含有字符串，所以需要使用DataInputStream处理二进制文件。
     * <br>应该按照最初的存储格式按序读取。
     * <br>
     * <br>文件头(UTF, 以"MissionB"开头)——场景数(Byte)——每个场景: 场景名(UTF) + 场景数据
     */
    public final void loadScene (String filename) throws Exception {

        InputStream is = new Object().getClass().getResourceAsStream(filename); // 按资源路径打开二进制流
        DataInputStream dis = new DataInputStream(is);
        DataInputStream disx = null;  
        // 提取头部存入header
        String header;
        header = dis.readUTF();
        // A header that does not start with "MissionB" stops the load before any scene is stored.
        if( header.startsWith("MissionB")==false )
            throw new IllegalStateException("scene file error");  // 用文件头来判断读取的数据合理性。
        
        //用sceneCount记录场景列表的大小。
        sceneCount = dis.readByte();           
        for (short i = 0; i < sceneCount; i++) {  
            String name = dis.readUTF();        // 读该场景名字放入字符串变量name
            SceneData sc = new SceneData();
            // SceneData.load must consume exactly one scene's bytes, because the next readUTF
            // expects the following scene name.
            sc.load(dis);          // 读取给定的流中该场景的描述信息
            scenes.put(name, sc);
        }               // 以上循环遍历sceneCount次，把其中每个场景都以场景名为键存入HashTable。
          
        dis.close();
        System.gc();
    }

}
