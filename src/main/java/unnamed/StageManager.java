/*
 * Handles entering stages through triggers. tryEnterStage checks a trigger of the first stage,
 * records the warp target in static fields and asks for confirmation, while enableTrigger and
 * disableTrigger switch triggers on a map. Trigger details come from stages and enabled flags from
 * stageTable, and entry reads both at index 0.
 */
package unnamed;

public final class StageManager {
	public static byte activeIndex;
	public short mapId;
	public static StageManager[] stages;
	public TriggerEntry[] triggers;
	public static StageManager[] stageTable;
	public TriggerEntry[] stageTriggers;
	private static String pendingTitle;
	public static short warpX;
	public static short warpWidth;
	public static short warpHeight;
	public static byte warpTarget;
	public static byte warpDir;

	public static void clearPendingTitle() {
		pendingTitle = null;
	}

	/**
	 * Entry needs the trigger enabled, no boss alive, and the trigger's kind equal to its index;
	 * triggerIndex must be valid in both tables. Returns true when the confirmation is shown, and
	 * also when the first stage has no triggers.
	 */
	public static boolean tryEnterStage(Player player, byte triggerIndex) {
		if (stages == null || stages.length <= 0) {
			return false;
		}
		if (stages.length > 0 && stages[0].triggers != null && stages[0].triggers.length > 0) {
			// The title is cleared after a successful entry but kept on failure until
			// clearPendingTitle.
			pendingTitle = stages[0].triggers[triggerIndex].label;
			if (stageTable[0].stageTriggers[triggerIndex].enabled && !Monster.bossAlive && stages[0].triggers[triggerIndex].kind == triggerIndex) {
				player.setAction((byte) 1);
				// 记录传送目标
				warpTarget = stages[0].triggers[triggerIndex].targetId;
				warpX = stages[0].triggers[triggerIndex].x;
				warpDir = stages[0].triggers[triggerIndex].dir;
				warpWidth = stages[0].triggers[triggerIndex].width;
				warpHeight = stages[0].triggers[triggerIndex].height;
				Game.prepareStage();
				Game.showDialog("是否进入" + pendingTitle, true, true,
						(byte) 0);
				pendingTitle = null;
				return true;
			}
			else {
				player.setAction((byte) 1);
				if (!stageTable[0].stageTriggers[triggerIndex].enabled && !Monster.bossAlive) {
					Game.showDialog("关卡未开启", false, false,
							(byte) 1);
				}
				else if (Monster.bossAlive) {
					Game.showDialog("与神将战斗中", false, false, (byte) 1);
				}
				return false;
			}
		}
		return true;
	}

	public static void enableTrigger(short level, short triggerIdx, short newIdx) {
		// Only the first stage with this mapId is examined; an out-of-range trigger index changes
		// nothing, not even activeIndex.
		for (short i = 0; i < stageTable.length; i++) {
			if (stageTable[i].mapId != level) {
				continue;
			}
			if (triggerIdx < stageTable[i].stageTriggers.length && triggerIdx >= 0) {
				stageTable[i].stageTriggers[triggerIdx].enabled = true;
				// newIdx is cut to a byte.
				activeIndex = (byte) newIdx;
			}
			break;
		}
	}

	public static void disableTrigger(short level, short triggerIdx, short newIdx) {
		for (short i = 0; i < stageTable.length; i++) {
			if (stageTable[i].mapId != level) {
				continue;
			}
			if (triggerIdx < stageTable[i].stageTriggers.length && triggerIdx >= 0) {
				stageTable[i].stageTriggers[triggerIdx].enabled = false;
				activeIndex = (byte) newIdx;
			}
			break;
		}
	}

}
