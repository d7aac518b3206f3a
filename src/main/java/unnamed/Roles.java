/*
 * A static table mapping role ids to positions, loaded from /Roles/setup on the first lookup.
 * GameCanvas.stats and item arrays are indexed by these positions. The level, max-HP and max-MP
 * helpers read stats at the positions of ids 1, 3 and 5. Constructing an object only runs the
 * load.
 */
package unnamed;

import java.io.DataInputStream;

public final class Roles {
	public static String[]  roleNames;// 系统属性名称
	public static byte[]    roleIds;
	public static int       roleCount;

	public Roles(String path) {

		DataInputStream in = StreamUtil.openResource(path);
		loadRoles(in);
		StreamUtil.closeStream(in);
	}

	public static int levelStat() {
		return GameCanvas.stats[indexOfRole((byte) 1)];
	}

	public static int maxHpStat() {
		return GameCanvas.stats[indexOfRole((byte) 3)];
	}

	public static int maxMpStat() {
		return GameCanvas.stats[indexOfRole((byte) 5)];
	}

	/**
	 * Loads the table when it is empty, then searches it linearly and returns -1 for an unknown
	 * id. If loading fails, roleCount can stay 0, and every call then tries the load again.
	 */
	public static int indexOfRole(byte rid) {
		if (roleCount == 0 || Roles.roleIds == null)
			new Roles("/Roles/setup");
		for (int i = 0; i < roleCount; i++)
			if (rid == Roles.roleIds[i])
				return i;
		return -1;
	}


	/**
	 * Layout: four skipped bytes, a short count, then count pairs of a name string and an id byte.
	 */
	private static void loadRoles(DataInputStream is) {
		int i;
		boolean reload = roleIds != null;
		try {
			is.readByte();
			is.readByte();
			is.readByte();
			is.readByte();
			roleCount = is.readShort();
			roleNames = new String[roleCount];
			roleIds = new byte[roleCount];
			for (i = 0; i < roleCount; i++) {
				roleNames[i] = StreamUtil.readString(is);
				roleIds[i] = is.readByte();
			}
			// stats is indexed by role position, so it is dropped when an earlier table is
			// replaced; the first load keeps stats filled before it.
			if (reload)
				GameCanvas.stats = null;
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
