/*
 * One quest step read from /Task/<id>. canAdvance and canStart check it against player attribute
 * 1, the target id, the bag's goods and attribute 12. started is false after construction.
 */
package unnamed;

import java.io.DataInputStream;

public final class Task {
	public int stepId, minValue,
	        startChat, finishChat,
	        targetId, minLevel,
	        costLimit,
	        stepConditions[],
	        requiredGoods[], rewards[];

	public boolean started;

	public Task(int id) {
		DataInputStream input = StreamUtil.openResource("/Task/" + id);
		load(input);
		StreamUtil.closeStream(input);

		this.started = false;
	}

	/**
	 * True only when attribute 1 is at least minValue and step equals stepId.
	 */
	public final boolean canAdvance(PlayerSprite player, int step) {
		return player.attributes.getValue((byte) 1) >= this.minValue && step == this.stepId;
	}

	/**
	 * A taskId of -1 skips the target check, and GameCanvas.bag must be set. A negative costLimit
	 * requires attribute 12 to be at least its size: with costLimit -50, a value of 30 gives 30 -
	 * 50 < 0 and returns false, while 50 passes. A costLimit of zero or more adds no check.
	 */
	public final boolean canStart(PlayerSprite player, int taskId) {
		if (player.attributes.getValue((byte) 1) < this.minLevel) {
			return false;
		} else if (taskId != -1 && taskId != this.targetId) {
			return false;
		} else if (!GameCanvas.bag.hasItems(this.requiredGoods)) {
			return false;
		} else {
			if (this.costLimit < 0 && player.attributes.getValue((byte) 12) + this.costLimit < 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Layout: a discarded leading string, seven shorts, then three short lists (conditions, goods,
	 * rewards), each preceded by four skipped bytes and a short count. Errors are swallowed, so
	 * arrays not yet reached stay null.
	 */
	private void load(DataInputStream input) {
		try {
			StreamUtil.readString(input);
			this.stepId = input.readShort();
			this.minValue = input.readShort();
			this.startChat = input.readShort();
			this.finishChat = input.readShort();
			this.targetId = input.readShort();
			this.minLevel = input.readShort();
			this.costLimit = input.readShort();
			input.readByte();
			input.readByte();
			input.readByte();
			input.readByte();
			short conditionCount = input.readShort();
			this.stepConditions = new int[conditionCount];

			int i;
			for (i = 0; i < conditionCount; i++) {
				this.stepConditions[i] = input.readShort();
			}

			input.readByte();
			input.readByte();
			input.readByte();
			input.readByte();
			short goodsCount = input.readShort();
			this.requiredGoods = new int[goodsCount];

			for (i = 0; i < goodsCount; i++) {
				this.requiredGoods[i] = input.readShort();
			}

			input.readByte();
			input.readByte();
			input.readByte();
			input.readByte();
			short rewardCount = input.readShort();
			this.rewards = new int[rewardCount];

			for (i = 0; i < rewardCount; i++) {
				this.rewards[i] = input.readShort();
			}
		} catch (Exception e) {

		}

	}
}
