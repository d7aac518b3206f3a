/*
 * An item definition read from the resource /Goods/<id>. Besides its name, '|'-split tags, price,
 * rarity and tier range, it holds per-role pairs of a kind and a value, placed by role position
 * from Roles.indexOfRole. findLackingIndex treats kind-1 pairs as requirements on the player's
 * attributes. applyEffects adds kind-2 (flat) or kind-3 (scaled against a maximum) amounts to
 * roles 2 and 4, capped by the player's maxima for roles 3 and 5.
 */
package unnamed;

import java.io.DataInputStream;

public final class GoodsItem {
	public String           name;
	public String[]         tags;


	public int              id, rarity, price;
	public byte             category, minTier, maxTier;

	/**
	 * Length of the parallel arrays needKinds and needValues; position i matches role position i.
	 */
	public int              needCount;
	public byte[]           needKinds;
	public int[]            needValues;

	/**
	 * readFields swallows read errors, so a bad resource leaves the fields read before the error
	 * and defaults after it.
	 */
	public GoodsItem(int goodsId) {
		this.id = goodsId;
		String path = new StringBuffer("/Goods/").append(goodsId).toString();

		DataInputStream input = StreamUtil.openResource(path);
		readFields(input);
		StreamUtil.closeStream(input);
	}

	public final void release() {
		name = null;
		tags = null;
		needKinds = null;
		needValues = null;
	}

	/**
	 * Returns the value at the role's position, or 0 when the role id is not in the Roles table.
	 */
	public final int valueFor(byte role) {
		int     index;

		if ((index = Roles.indexOfRole(role)) >= 0) {
			return needValues[index];
		}
		return 0;
	}

	/**
	 * Returns the first position whose kind is 1 and whose player attribute is below the required
	 * value, or -1 when all such requirements are met. For example, kinds {0,1}, values {0,10} and
	 * a player value of 8 at position 1 give 1.
	 */
	public final int findLackingIndex(final PlayerSprite player) {
		int i = 0;
		while (i < needCount) {
			if (needKinds[i] == 1 && player.attributes.valueAt(i) < needValues[i])
				return i;
			i++;
		}
		return -1;

	}

	/**
	 * For roles 2 and 4, kind 2 adds the stored value and kind 3 adds MathUtil.scale of it against
	 * the maximum. The sum is capped at the maximum only, with no lower bound, and kind 0 leaves
	 * the role untouched.
	 */
	public final void applyEffects(PlayerSprite player) {
		int index, maxValue, newValue;

		index = Roles.indexOfRole((byte) 2);
		maxValue = 0;
		newValue = 0;
		if (this.needKinds[index] != 0) {
			maxValue = player.getMaxValue((byte) 3);
			newValue = player.attributes.values[index];

			switch (this.needKinds[index]) {
					case 2:
						newValue += this.needValues[index];
						break;
					case 3:
						newValue += MathUtil.scale(this.needValues[index], 100, maxValue, 100);
						break;
			}

			if (newValue > maxValue) {
				newValue = maxValue;
			}
			player.attributes.setValue((byte) 2, newValue);
		}

		index = Roles.indexOfRole((byte) 4);
		if (this.needKinds[index] != 0) {
			maxValue = player.getMaxValue((byte) 5);
			newValue = player.attributes.values[index];

			switch (this.needKinds[index]) {
					case 2:
						newValue += this.needValues[index];
						break;
					case 3:
						newValue += MathUtil.scale(this.needValues[index], 100, maxValue, 100);
						break;
			}

			if (newValue > maxValue) {
				newValue = maxValue;
			}
			player.attributes.setValue((byte) 4, newValue);
		}

	}

	/**
	 * Layout: name string, tag string, category byte, price and rarity shorts, min and max tier
	 * bytes, six skipped bytes, a short count, then count pairs of a kind byte and a value short.
	 */
	private void readFields(DataInputStream stream) {
		byte reserved;

		try {
			this.name = StreamUtil.readString(stream);
			this.tags = StreamUtil.splitString(StreamUtil.readString(stream), '|');
			this.category = stream.readByte();
			this.price = stream.readShort();
			this.rarity = stream.readShort();
			this.minTier = stream.readByte();
			this.maxTier = stream.readByte();
			reserved = stream.readByte();
			reserved = stream.readByte();
			reserved = stream.readByte();
			reserved = stream.readByte();
			reserved = stream.readByte();
			reserved = stream.readByte();
			this.needCount = stream.readShort();
			this.needKinds = new byte[this.needCount];
			this.needValues = new int[this.needCount];
			for (int i = 0; i < this.needCount; i++) {
				this.needKinds[i] = stream.readByte();
				this.needValues[i] = stream.readShort();
			}
		}

		catch (Exception e) {
		}
	}
}
