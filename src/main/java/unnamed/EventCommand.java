/*
 * Parses a command string of the form name$TAG|args into a name, a numeric type and an int
 * argument list. An unrecognised or missing tag leaves type 0, and args stays null when no part
 * follows the '|'.
 */
package unnamed;

public final class EventCommand
{
	public String name;
	public int type;
	public int[] args;
	public byte argMode;
	/**
	 * 事件命令类构造函数
	 * @param s 命令基本信息字符串
	 */
	public EventCommand(String s)
	{
		String[] parts = StreamUtil.splitString(s, '$');
		name = parts[0];
		type = 0;
		if(parts.length > 1)
		{
			String[] tokens;
			String[] param;
			// 根据类型标记设置命令类型
			tokens = StreamUtil.splitString(parts[1], '|');
			// For example, "x$BA|1-2-3" gives name "x", type 5, argMode 0 and args {1, 2, 3}.
			if(tokens[0].equals("END"))type = 128;
			else if(tokens[0].equals("BA"))type = 5;
			else if(tokens[0].equals("BX"))type = 9;
			else if(tokens[0].equals("BW"))type = 17;
			else if(tokens[0].equals("BW"))type = 17;
			else if(tokens[0].equals("BH"))type = 33;
			else if(tokens[0].equals("BM"))type = 65;
			else if(tokens[0].equals("SA"))type = 6;
			if(tokens.length > 1)
			{
				param = null;
				// 参数模式：0 为以'-'分隔，1 为以','分隔
				if(tokens[1].indexOf('-') >= 0)
				{
					argMode = 0;
					param = StreamUtil.splitString(tokens[1], '-');
				}
				else
				{
					argMode = 1;
					param = StreamUtil.splitString(tokens[1], ',');
				}
				args = new int[param.length];
				for(int i = 0; i < param.length; i++)
				{
					// A piece that is not a number makes Integer.parseInt throw
					// NumberFormatException out of the constructor.
					args[i] = Integer.parseInt(param[i]);
				}
				
			}
		}
	}
}
