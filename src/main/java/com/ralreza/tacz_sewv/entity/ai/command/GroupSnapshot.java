package com.ralreza.tacz_sewv.entity.ai.command;

/**
 * The positions of a squad's members at one moment: entry {@code i} of
 * {@link #x}/{@link #z} belongs to unit {@code memberIds[i]}. The arrays are
 * shared, not copied.
 */
public final class GroupSnapshot {
    public final int[] memberIds;
    public final double[] x;
    public final double[] z;

    public GroupSnapshot(int[] memberIds, double[] x, double[] z) {
        this.memberIds = memberIds;
        this.x = x;
        this.z = z;
    }
}
