package evlelix.core.widget;

/**
 * Panel that places children in a matrix. Each column width and row height is either a fixed
 * number of pixels (zero or more) or, when negative, a share of the space the fixed ones leave:
 * columns {10, -1, -2} in 310 pixels give 10, 100 and 200. grid(x, y, w, h) and cell(x, y) hand
 * out contexts covering a block of cells.
 */
public class Grid extends Panel
{
    protected int[] columns;
    protected int[] rows;

    /** Rows of equal share. */
    public Grid(Context context, int[] columns, int rows)
    {
        // Each of the rows is -1, so they share the height equally.
        this(context, columns, shares(rows));
    }

    public Grid(Context context, int[] columns, int[] rows)
    {
        super(context);
        this.columns = columns;
        this.rows = rows;
    }

    public static int[] array(int... values)
    {
        return values;
    }

    private static int[] shares(int count)
    {
        int[] sizes = new int[count];
        java.util.Arrays.fill(sizes, -1);
        return sizes;
    }

    /** Edges of the cells: positions[i] is where cell i starts, positions[n] is the far edge. */
    protected static int[] positions(int[] sizes, int total)
    {
        int fixed = 0;
        int weights = 0;
        for (int size : sizes)
        {
            if (size >= 0)
                fixed += size;
            else
                weights -= size;
        }
        // When the fixed sizes exceed the total, shares get 0 and the fixed cells still run past
        // the far edge.
        int free = Math.max(0, total - fixed);
        int[] positions = new int[sizes.length + 1];
        int weight = 0;
        int position = 0;
        for (int i = 0; i < sizes.length; i++)
        {
            positions[i] = position;
            if (sizes[i] >= 0)
                position += sizes[i];
            else
            {
                // Shares are rounded from the running sum, so together they fill the free space exactly.
                int before = free * weight / weights;
                weight -= sizes[i];
                position += free * weight / weights - before;
            }
        }
        positions[sizes.length] = position;
        return positions;
    }

    /** Context of the block of w by h cells whose top left cell is (x, y). */
    public Context grid(final int x, final int y, final int w, final int h)
    {
        return new Context(this, this.context, new Layout()
        {
            @Override
            public void move(Context context, Sprite sprite)
            {
                // Edges are computed on each move, so blocks follow the grid's current size and
                // the current column and row arrays.
                int[] xs = positions(Grid.this.columns, Grid.this.width());
                int[] ys = positions(Grid.this.rows, Grid.this.height());
                // Indices outside the grid are clamped to its edges, so a block reaching past the
                // last cell ends at the far edge, and one wholly outside has zero size.
                int left = clamp(x, xs), right = clamp(x + w, xs);
                int top = clamp(y, ys), bottom = clamp(y + h, ys);
                sprite.move(xs[left], ys[top], xs[right] - xs[left], ys[bottom] - ys[top]);
            }
        });
    }

    private static int clamp(int index, int[] positions)
    {
        return Math.max(0, Math.min(index, positions.length - 1));
    }

    public Context cell(int x, int y)
    {
        return this.grid(x, y, 1, 1);
    }
}
