package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 流工具类，提供I/O流操作辅助方法
 * 包含资源读取、字符串解析、文本处理等功能
 */
public final class StreamUtil
{
	/**
	 * 从数据输入流中读取字符串
	 * @param dis 数据输入流
	 * @return 读取的字符串
	 * @throws Exception 读取异常
	 */
	public static final String readString(DataInputStream dis)
	throws Exception
	{
		int len;
		if((len = dis.readUnsignedByte()) == 0xff)
		{
			// 遇到 0xff 时跳过一个字节后重新读取长度
			dis.readByte();
			len = dis.readUnsignedByte();
		}
		// The length counts bytes, and each character is two bytes, low byte first; a length of 10
		// gives 5 characters.
		len >>= 1;
		StringBuffer sb = new StringBuffer();
		int i = -1;
		while(++i < len)
		{
			// 读取双字节字符
			sb.append((char) (dis.read() | dis.read() << 8));
		}
		return sb.toString();
	}
	
	/**
	 * 从资源路径打开数据输入流
	 * @param path 资源路径
	 * @return 数据输入流
	 */
	public static final DataInputStream openResource(String path)
	{
		// Lookup goes through the game's own class (on Java 9 and later String's class finds only
		// its module's resources), so paths must be absolute from the jar root.
		InputStream in = StreamUtil.class.getResourceAsStream(path);
		DataInputStream dis = new DataInputStream(in);
		return dis;
	}
	
	/**
	 * 关闭数据输入流
	 * @param dis 数据输入流
	 */
	public static final void closeStream(DataInputStream dis)
	{
		try
		{
			if(dis == null)return;
			dis.close();
		}
		catch(Exception e)
		{
			return;
		}
	}
	
	/**
	 * 读取文本类资源
	 * @param resName 资源路径
	 * @return 文本内容字符串
	 */
	public static String readTextResource(String resName)
	{
		// After the header, every two bytes become one character, low byte first. Any read error
		// gives null.
		DataInputStream dis = StreamUtil.openResource(resName);
		try
		{
			StringBuffer str = new StringBuffer();
			int c_byte = 0;
			dis.read(); /* 跳过开头两个字节 */
			dis.read();
			while((c_byte = dis.read()) >= 0)
			{
				str.append((char) (c_byte | dis.read() << 8));
			}
			closeStream(dis);
			return str.toString();
		}
		catch(Exception ex)
		{
			return null;
		}
		
	}
	
	/**
	 * 按字符分隔字符串
	 * @param str 要分割的字符串
	 * @param separator 分隔符
	 * @return 分割后的字符串数组
	 */
	public static String[] splitString(String str, char separator)
	{
		// Empty pieces are kept: "a||b" split on '|' gives {"a", "", "b"}, and an empty string
		// gives one empty piece.
		Vector vec = new Vector();
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < str.length(); i++)
		{
			if(str.charAt(i) == separator)
			{
				vec.addElement(buffer.toString());
				buffer.delete(0, buffer.toString().length());
				if(str.charAt(i) != separator)buffer.append(str.charAt(i));
				
			}
			else buffer.append(str.charAt(i));
			
		}
		vec.addElement(buffer.toString());
		String[] strings = new String[vec.size()];
		vec.copyInto(strings);
		return strings;
	}
	
	/**
	 * 按宽度分隔字符串
	 * @param font 字体
	 * @param str 要分割的字符串
	 * @param width 宽度限制
	 * @return 分割后的字符串数组
	 */
	public static String[] splitByWidth(Font font, String str, int width)
	{
		// A '|' in the text forces a line break.
		return splitByWidthSeparated(font, str, '|', width);
	}
	
	/**
	 * 按宽度分隔字符串的核心方法
	 * @param font 字体
	 * @param str 要分割的字符串
	 * @param separator 分隔符
	 * @param width 宽度限制
	 * @return 分割后的字符串数组
	 */
	private static String[]
	splitByWidthSeparated(Font font, String str, char separator, int width)
	{
		// A new line starts when the next character would exceed width or is the separator, and
		// the separator is dropped. A character wider than width alone is preceded by an empty
		// line.
		Vector vec = new Vector();
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < str.length(); i++)
		{
			if(font.stringWidth(buffer.toString() + str.charAt(i)) <= width && str.charAt(i) != separator)
				buffer.append(str.charAt(i));
			else
			{
				vec.addElement(buffer.toString());
				buffer.delete(0, buffer.toString().length());
				if(str.charAt(i) != separator)buffer.append(str.charAt(i));
				
			}
		}
		
		vec.addElement(buffer.toString());
		String[] strings = new String[vec.size()];
		vec.copyInto(strings);
		return strings;
	}
}
