// Stand-in for Minecraft 1.20.1 net.minecraft.core.Direction (not served by any registry).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.StringRepresentable;

/** The six block faces, with their unit steps. */
public enum Direction implements StringRepresentable {
    DOWN(1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(0, -1, "up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH(2, 0, "south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(5, 1, "west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(4, 3, "east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int opposite, int data2d, String name, AxisDirection axisDirection, Axis axis, int x, int y, int z) {
        this.oppositeIndex = opposite;
        this.data2d = data2d;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.normal = new Vec3i(x, y, z);
    }

    /** fromYRot: the horizontal face a yaw (degrees) looks toward */
    public static Direction m_122364_(double yRot) {
        int i = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        for (Direction d : values()) if (d.data2d == i) return d;
        throw new IllegalStateException();
    }

    /** getOpposite */
    public Direction m_122424_() { return values()[oppositeIndex]; }

    /** getClockWise (seen from above): NORTH -> EAST -> SOUTH -> WEST */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            // Vertical faces reach this throw from m_122428_ too, since it calls m_122427_ first,
            // so the message names Y-rotation; the game's counter-clockwise method throws its own
            // message, "Unable to get CCW facing of".
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** getCounterClockWise */
    public Direction m_122428_() { return m_122427_().m_122424_(); }

    /** get2DDataValue: SOUTH 0, WEST 1, NORTH 2, EAST 3, vertical -1 */
    public int m_122416_() { return data2d; }

    /** get3DDataValue: DOWN 0, UP 1, NORTH 2, SOUTH 3, WEST 4, EAST 5 */
    public int m_122411_() { return ordinal(); }

    /** from3DDataValue */
    public static Direction m_122376_(int i) { return values()[Math.abs(i % 6)]; }

    /** toYRot: SOUTH 0, WEST 90, NORTH 180, EAST 270 */
    public float m_122435_() { return (float) ((data2d & 3) * 90); }

    /** getStepX */
    public int m_122429_() { return normal.m_123341_(); }

    /** getStepY */
    public int m_122430_() { return normal.m_123342_(); }

    /** getStepZ */
    public int m_122431_() { return normal.m_123343_(); }

    /** getNormal */
    public Vec3i m_122436_() { return normal; }

    /** getAxis */
    public Axis m_122434_() { return axis; }

    /** getAxisDirection */
    public AxisDirection m_122421_() { return axisDirection; }

    /** getName */
    public String m_122433_() { return name; }

    @Override
    public String m_7912_() { return name; }

    @Override
    public String toString() { return name; }

    public enum Axis implements StringRepresentable {
        X("x"), Y("y"), Z("z");

        private final String name;

        Axis(String name) { this.name = name; }

        /** isVertical */
        public boolean m_122478_() { return this == Y; }

        /** isHorizontal */
        public boolean m_122479_() { return this != Y; }

        /** choose(x, y, z) */
        public int m_7863_(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }

        /** choose(x, y, z) */
        public double m_6150_(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }

        @Override
        public String m_7912_() { return name; }

        @Override
        public String toString() { return name; }
    }

    public enum AxisDirection {
        POSITIVE(1, "Towards positive"), NEGATIVE(-1, "Towards negative");

        private final int step;
        private final String name;

        AxisDirection(int step, String name) { this.step = step; this.name = name; }

        /** getStep */
        public int m_122540_() { return step; }

        /** opposite */
        public AxisDirection m_122541_() { return this == POSITIVE ? NEGATIVE : POSITIVE; }

        @Override
        public String toString() { return name; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)), VERTICAL(List.of(UP, DOWN));

        private final List<Direction> faces;

        Plane(List<Direction> faces) { this.faces = faces; }

        @Override
        public Iterator<Direction> iterator() { return faces.iterator(); }

        /** test(direction) */
        public boolean test(Direction d) { return d != null && faces.contains(d); }
    }

}
