/*
 * Geometric targets that a vertex can be measured against and moved onto. Each subclass reports a
 * distance from a vertex, a fixed or configured priority, whether another element is relevant to
 * it, and how to draw a marker through Draw. It also has two fit methods: the one-argument fit
 * moves a vertex onto the element itself, and the two-argument fit returns the point shared with a
 * second element, or null. Grid lines, points, segments, polygons, rings and discs each implement
 * these, and index, part and ghost keep their constructor values.
 */
package evlelix.core.draw;

public abstract class Element {

    /**
     * Vertex.priority reads the sign of this: a negative index gives 10 instead of 11; grids and
     * Null store 0.
     */
    private int index;
    private Part part;
    private boolean ghost;

    /**
     * Shorthand for a non-ghost element.
     */
    public Element(int index, Part part) {
        this(index, part, false);
    }

    public Element(int index, Part part, boolean ghost) {
        this.part = part;
        this.index = index;
        this.ghost = ghost;
    }

    public Part part() {
        return part;
    }

    public int index() {
        return index;
    }

    public boolean ghost() {
        return ghost;
    }

    /**
     * Values used here: Vertex 10 or 11, Line and Ring 9, Polygon 8, Circle 8 unless given, Grid
     * 1, Null 0.
     */
    public abstract int priority();

    /**
     * Polygon and Circle return 0 inside and Double.MAX_VALUE outside rather than a true distance.
     */
    public abstract double distance(evlelix.core.geometry.Vertex vertex);

    /**
     * Vertex and Line reject elements that coincide with them; Polygon, Ring and Circle accept
     * only null.
     */
    public abstract boolean relevant(Element element);

    public abstract void draft(Draw draw, evlelix.core.geometry.Vertex vertex);

    /**
     * May return null, as Line does when intersection finds no point and Polygon or Circle do when
     * the vertex lies outside them.
     */
    protected abstract evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex vertex);

    /**
     * Returns null when the two elements have no shared point; several subclasses ignore the
     * vertex argument for some element kinds.
     */
    protected abstract evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex vertex);

    // Null

    public static class Null extends Element {

        /**
         * Index 0 and no part; distance is 0, nothing is relevant or drawn, fit leaves the vertex
         * as is, and fit against another element yields null.
         */
        public Null() {
            super(0, null);
        }

        @Override
        public int priority() {
            return 0;
        }

        @Override
        public double distance(evlelix.core.geometry.Vertex vertex) {
            return 0d;
        }

        @Override
        public boolean relevant(Element element) {
            return false;
        }

        @Override
        public void draft(Draw draw, evlelix.core.geometry.Vertex vertex) {}

        @Override
        protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex vertex) {
            return vertex;
        }

        @Override
        public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex vertex) {
            return null;
        }

    }

    // Grid

    public static abstract class Grid extends Element {

        protected evlelix.core.geometry.Vertex vertex;
        /**
         * Spacing of grid lines in vertex coordinates; subclasses divide by it, so it must be
         * nonzero.
         */
        protected double density;

        /**
         * Grids take index 0 and no part, report priority 1 and treat every element as relevant.
         */
        public Grid(double density) {
            super(0, null);
            this.density = density;
        }

        @Override
        public int priority() {
            return 1;
        }

        @Override
        public boolean relevant(Element element) {
            return true;
        }

        @Override
        public void draft(Draw draw, evlelix.core.geometry.Vertex vertex) {
            // The cross goes at the vertex passed in; the stored vertex field is not read here.
            draw.cross(vertex, false);
        }

        public void vertex(evlelix.core.geometry.Vertex vertex) {
            this.vertex = vertex;
        }

    }

    // XGrid

    public static class XGrid extends Grid {

        public XGrid(double density) {
            super(density);
        }

        @Override
        public double distance(evlelix.core.geometry.Vertex vertex) {
            return Math.abs(vertex.x - Math.round(vertex.x / density) * density);
        }

        @Override
        protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex vertex) {
            // Keeps y and snaps x to the nearest multiple of density.
            return new evlelix.core.geometry.Vertex(Math.round(vertex.x / density) * density, vertex.y);
        }

        @Override
        public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex vertex) {
            double x = Math.round(vertex.x / density) * density;
            if (element instanceof Vertex) {
                evlelix.core.geometry.Vertex vertex1 = ((Vertex) element).vertex;
                // A point counts only when its x is near the grid line, and then the point itself
                // is returned, not the snapped x.
                return evlelix.core.geometry.Vertex.near(x, vertex1.x) ? vertex1 : null;
            } else if (element instanceof Line) {
                evlelix.core.geometry.Line line = ((Line) element).line;
                // The grid line is given as the two points (x,0) and (x,1); the hit is kept only
                // when line.inner accepts it for the element's segment.
                evlelix.core.geometry.Vertex vertex1 = line.intersection(new evlelix.core.geometry.Line(
                        new evlelix.core.geometry.Vertex(x, 0d), new evlelix.core.geometry.Vertex(x, 1d)));
                return vertex1 != null && line.inner(vertex1) ? vertex1: null;
            }
            // Other kinds, grids included, give no shared point.
            return null;
        }
    }

    // YGrid

    public static class YGrid extends Grid {

        public YGrid(double density) {
            super(density);
        }

        @Override
        public double distance(evlelix.core.geometry.Vertex vertex) {
            return Math.abs(vertex.y - Math.round(vertex.y / density) * density);
        }

        @Override
        protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex vertex) {
            return new evlelix.core.geometry.Vertex(vertex.x, Math.round(vertex.y / density) * density);
        }

        @Override
        public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex vertex) {
            double y = Math.round(vertex.y / density) * density;
            if (element instanceof Vertex) {
                evlelix.core.geometry.Vertex vertex1 = ((Vertex) element).vertex;
                // A point counts only when its y is near the grid line, and the point itself is
                // returned.
                return evlelix.core.geometry.Vertex.near(y, vertex1.y) ? vertex1 : null;
            } else if (element instanceof Line) {
                evlelix.core.geometry.Line line = ((Line) element).line;
                // Horizontal grid line through (0,y) and (1,y); the hit must pass line.inner on
                // the element's segment.
                evlelix.core.geometry.Vertex vertex1 = line.intersection(new evlelix.core.geometry.Line(
                        new evlelix.core.geometry.Vertex(0d, y), new evlelix.core.geometry.Vertex(1d, y)));
                return vertex1 != null && line.inner(vertex1) ? vertex1: null;
            } else if (element instanceof XGrid) {
                return new evlelix.core.geometry.Vertex(Math.round(vertex.x / density) * density, y);
            }
            return null;
        }
    }

    // Vertex

    public static class Vertex extends Element {

        /**
         * Marker style chosen in draft; NONE draws nothing.
         */
        public enum Type {
            NONE,
            GIZMO,
            SPOT,
            CROSS,
        }

        /**
         * direction is set only by the CROSS constructor and stays null otherwise, which selects
         * the plain cross in draft.
         */
        private evlelix.core.geometry.Vertex vertex, direction;
        private boolean radial;
        private Type type;

        public Vertex(int index, Part part, evlelix.core.geometry.Vertex vertex, Type type) {
            this(index, part, vertex, type, false);
        }

        public Vertex(int index, Part part, evlelix.core.geometry.Vertex vertex, Type type, boolean ghost) {
            super(index, part, ghost);
            this.vertex = vertex;
            this.type = type;
        }

        /**
         * Always a CROSS marker, drawn along direction with the radial flag, and never a ghost.
         */
        public Vertex(int index, Part part, evlelix.core.geometry.Vertex vertex, evlelix.core.geometry.Vertex direction,
                boolean radial) {
            super(index, part);
            this.vertex = vertex;
            this.type = Type.CROSS;
            this.direction = direction;
            this.radial = radial;
        }

        public evlelix.core.geometry.Vertex vertex() {
            return vertex;
        }

        @Override
        public int priority() {
            // Negative index gives 10, any other index 11.
            return index() < 0 ? 10 : 11;
        }

        @Override
        public double distance(evlelix.core.geometry.Vertex vertex) {
            return this.vertex.distance(vertex);
        }

        @Override
        public boolean relevant(Element element) {
            if (element instanceof Vertex) {
                // Another point is irrelevant when it lies near this one.
                return !((Vertex) element).vertex.near(vertex);
            }
            return true;
        }

        @Override
        public void draft(Draw draw, evlelix.core.geometry.Vertex vertex) {
            // The vertex argument is ignored in favour of the stored point; NONE matches no case
            // and draws nothing.
            switch (type) {
                case GIZMO:
                    draw.gizmo(this.vertex);
                    break;
                case SPOT:
                    draw.spot(this.vertex);
                    break;
                case CROSS:
                    if (direction == null) {
                        draw.cross(this.vertex);
                    } else {
                        draw.cross(this.vertex, direction, radial);
                    }
                    break;
            }
        }

        @Override
        protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex vertex) {
            // Snapping to a point always lands on the point, whatever the input.
            return this.vertex;
        }

        @Override
        public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex vertex) {
            if (element instanceof Vertex) {
                // Only a coinciding point yields a shared point; lines and grids give null here,
                // though their own fit handles points.
                return this.vertex.near(((Vertex) element).vertex) ? this.vertex : null;
            }
            return null;
        }
    }

    // Line

    public static class Line extends Element {

        private evlelix.core.geometry.Line line;
        /**
         * Band width used by distance; 0 by default, which turns the band test off.
         */
        private double offset;

        public Line(int index, Part part, evlelix.core.geometry.Line line) {
            this(index, part, line, 0d);
        }

        public Line(int index, Part part, evlelix.core.geometry.Line line, double offset) {
            super(index, part);
            this.line = line;
            this.offset = offset;
        }

        public evlelix.core.geometry.Line line() {
            return line;
        }

        @Override
        public int priority() {
            return 9;
        }

        @Override
        public double distance(evlelix.core.geometry.Vertex vertex) {
            // Builds a line through the vertex along line.normal() and intersects it with this
            // segment's line.
            evlelix.core.geometry.Vertex unit = this.line.normal();
            evlelix.core.geometry.Line line1 = new evlelix.core.geometry.Line(vertex,
                    new evlelix.core.geometry.Vertex(unit, vertex));
            evlelix.core.geometry.Vertex vertex1 = this.line.intersection(line1);
            // When the hit lies on the segment, the result is the gap to that hit; otherwise the
            // nearer endpoint is used.
            if (vertex1 != null && this.line.inner(vertex1)) {
                double distance = vertex.distance(vertex1);
                // Inside the band: a line parallel to the segment, shifted offset along the normal
                // from line.from, is crossed with the same line through the vertex, and a vertex
                // within offset of that crossing counts as on the element.
                if (distance < offset) {
                    evlelix.core.geometry.Vertex vertex2 = new evlelix.core.geometry.Vertex(this.line.from,
                            new evlelix.core.geometry.Vertex(unit, offset));
                    evlelix.core.geometry.Line line2 = new evlelix.core.geometry.Line(vertex2,
                            new evlelix.core.geometry.Vertex(vertex2, this.line.unit()));
                    evlelix.core.geometry.Vertex vertex4 = line2.intersection(line1);
                    if (vertex4 != null && vertex.distance(vertex4) < offset) {
                        return 0d;
                    }
                }
                return distance;
            }
            // Off the segment, the nearer endpoint wins: gaps of 13.6 to from and 5 to to give 5.
            double distance1 = vertex.distance(this.line.from);
            double distance2 = vertex.distance(this.line.to);
            return distance1 < distance2 ? distance1 : distance2;
        }

        @Override
        public boolean relevant(Element element) {
            if (element instanceof Vertex) {
                evlelix.core.geometry.Vertex vertex = ((Vertex) element).vertex;
                // A point is irrelevant when it sits near either endpoint; a line when line.same
                // reports it as this one.
                return !line.from.near(vertex) && !line.to.near(vertex);
            } else if (element instanceof Line) {
                evlelix.core.geometry.Line line1 = ((Line) element).line;
                return !line.same(line1);
            }
            return true;
        }

        @Override
        public void draft(Draw draw, evlelix.core.geometry.Vertex vertex) {
            // Cross at the given vertex, aimed at the far endpoint: to when the vertex is near
            // from, else from.
            draw.cross(vertex, vertex.near(line.from) ? line.to : line.from, true);
        }

        @Override
        protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex vertex) {
            // Intersection of this line with the line through the vertex along the normal; the
            // result may lie past the endpoints, and null passes straight through.
            return line.intersection(new evlelix.core.geometry.Line(vertex,
                    new evlelix.core.geometry.Vertex(line.normal(), vertex)));
        }

        @Override
        public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex vertex) {
            if (element instanceof Vertex) {
                evlelix.core.geometry.Vertex vertex1 = ((Vertex) element).vertex;
                // A point is shared only when inner accepts it for this segment.
                return line.inner(vertex1) ? vertex1 : null;
            } else if (element instanceof Line) {
                evlelix.core.geometry.Line line1 = ((Line) element).line;
                evlelix.core.geometry.Vertex vertex1 = line.intersection(line1);
                // Both segments must contain the crossing, not just their extended lines.
                return vertex1 != null && line1.inner(vertex1) && line.inner(vertex1) ? vertex1 : null;
            }
            return null;
        }
    }

    // Polygon

    public static class Polygon extends Element {

        private evlelix.core.geometry.Polygon polygon;

        public Polygon(int index, Part part, evlelix.core.geometry.Vertex[] vs) {
            super(index, part);
            this.polygon = new evlelix.core.geometry.Polygon(vs);
        }

        public Polygon(int index, Part part, evlelix.core.geometry.Polygon polygon) {
            super(index, part);
            this.polygon = polygon;
        }

        public evlelix.core.geometry.Polygon line() {
            return polygon;
        }

        @Override
        public int priority() {
            return 8;
        }

        @Override
        public double distance(evlelix.core.geometry.Vertex vertex) {
            // Inside test only: 0 inside, Double.MAX_VALUE outside.
            return polygon.inner(vertex) ? 0d : Double.MAX_VALUE;
        }

        @Override
        public boolean relevant(Element element) {
            // Only null is relevant, so no other element pairs with a polygon.
            return element == null;
        }

        @Override
        public void draft(Draw draw, evlelix.core.geometry.Vertex vertex) {}

        @Override
        protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex vertex) {
            return polygon.inner(vertex) ? vertex : null;
        }

        @Override
        public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex vertex) {
            // The other element is ignored; inside vertices stay where they are.
            return polygon.inner(vertex) ? vertex : null;
        }

    }

    // Ring

    public static class Ring extends Element {

        private evlelix.core.geometry.Vertex center;
        private double radius;

        public Ring(int index, Part part, evlelix.core.geometry.Vertex center, double radius) {
            super(index, part);
            this.center = center;
            // The absolute value makes a negative radius give the same ring.
            this.radius = Math.abs(radius);
        }

        @Override
        public int priority() {
            return 9;
        }

        @Override
        public double distance(evlelix.core.geometry.Vertex vertex) {
            // Gap to the circumference: a center distance of 7 or 3 with radius 5 gives 2.
            return Math.abs(center.distance(vertex) - radius);
        }

        @Override
        public boolean relevant(Element element) {
            return element == null;
        }

        @Override
        public void draft(Draw draw, evlelix.core.geometry.Vertex vertex) {}

        @Override
        protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex vertex) {
            // cos and sin of the angle from Vertex.angle, scaled by radius, place the result
            // exactly radius away from center.
            double angle = evlelix.core.geometry.Vertex.angle(center, vertex);
            return new evlelix.core.geometry.Vertex(center.x + Math.cos(angle) * radius,
                    center.y + Math.sin(angle) * radius);
        }

        @Override
        public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex vertex) {
            // The other element is ignored; the vertex is projected onto the ring.
            return fit(vertex);
        }

    }

    // Circle

    public static class Circle extends Element {

        private evlelix.core.geometry.Vertex center;
        private double radius;
        /**
         * Returned by priority; 8 unless a constructor supplies another value.
         */
        private int priority;

        public Circle(int index, Part part, evlelix.core.geometry.Vertex center, double radius) {
            this(index, part, center, radius, false, 8);
        }

        public Circle(int index, Part part, evlelix.core.geometry.Vertex center, double radius, int priority) {
            this(index, part, center, radius, false, priority);
        }

        public Circle(int index, Part part, evlelix.core.geometry.Vertex center, double radius, boolean ghost) {
            this(index, part, center, radius, ghost, 8);
        }

        public Circle(int index, Part part, evlelix.core.geometry.Vertex center, double radius, boolean ghost,
                int priority) {
            super(index, part, ghost);
            this.center = center;
            this.radius = Math.abs(radius);
            this.priority = priority;
        }

        @Override
        public int priority() {
            return priority;
        }

        public evlelix.core.geometry.Vertex center() {
            return center;
        }

        @Override
        public double distance(evlelix.core.geometry.Vertex vertex) {
            // Disc test where the boundary counts as inside (<=): 0 inside, Double.MAX_VALUE
            // outside.
            return center.distance(vertex) <= radius ? 0d : Double.MAX_VALUE;
        }

        @Override
        public boolean relevant(Element element) {
            return element == null;
        }

        @Override
        public void draft(Draw draw, evlelix.core.geometry.Vertex vertex) {}

        @Override
        protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex vertex) {
            return center.distance(vertex) <= radius ? vertex : null;
        }

        @Override
        public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex vertex) {
            // Same disc test as fit(Vertex); the other element is ignored.
            return center.distance(vertex) <= radius ? vertex : null;
        }

    }

}
