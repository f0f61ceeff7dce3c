/*
 * Base for the line styles of an arrow. A style code selects a subclass. `build` turns the arrow's
 * polyline property into a sampled path, shortened at both ends by the knobs' offsets, then
 * records its length and the selectable elements and hands the path to the subclass's own `build`.
 * With three or more points and no `STRAIGHTS` flag, the path is made of parabolic arcs through
 * the points; otherwise it is the polyline itself. Helpers split a path into an odd number of
 * equal pieces and emit it as 3D items, chunked where the ground is not flat, while `BasicPath`
 * maps a length fraction back to a position or angle.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.coach.property.PolylineProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Path;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/** Stroke (Line), Segments.
  */
public abstract class AbstractLine
{
   /**
    * Bit flags combined into a method value; `STRAIGHTS` makes `build`, `curve` and `pieces` keep
    * the polyline straight.
    */
   static final int DISABLE_3D = 0x100, STRAIGHTS = 0x1000;
   /**
    * Both equal 0, so using either as the method sets no flag bit.
    */
   static final int METHOD_PIECES = 0, METHOD_CURVE3D = 0;
   /**
    * Sets both flags plus 1 in the low bits, so 3D is disabled and the pieces stay straight.
    */
   static final int METHOD_ZIGZAG2D = DISABLE_3D | STRAIGHTS | 1;
   /**
    * Factor of `canvas` used by `thickness`; for example, canvas 10 gives a 3D thickness of 0.8.
    */
   static final double THICKNESS_3D = 0.08;

   /**
    * Style codes act as keys for `instantiate` and as indices into the icon cache; all of them, 0
    * to 13, lie below `ICONS`.
    */
   public static final int SINGLE  =  0;
   public static final int DOUBLE  =  1;
   public static final int DASH    =  2;
   public static final int WAVE    =  3;
   public static final int ZIGZAG  =  4;
   public static final int DOT     =  5;
   public static final int BOLD    =  6;
   public static final int SOLIDRIGHTDASH = 7, SOLIDLEFTDASH = 8;
   public static final int ARCS = 9, ARCSDOT = 10, ARCSRIGHT = 11, ARCSLEFT = 12;
   public static final int HATCH = 13;
   private static final int ICONS = 14;
   /**
    * Created lazily by `icon` with one slot per style code.
    */
   private static LineIcon[] icons;


   /**
    * Codes with no case here, such as `DOT` or any unknown value, yield `LineSingle`; the four arc
    * codes share `LineArcs`, which receives the code to tell them apart.
    */
   public static AbstractLine instantiate(int method) {
         switch(method) {
            case SINGLE:  return new LineSingle();
            case DOUBLE:  return new LineDouble();
            case DASH:    return new LineDash();
            case WAVE:    return new LineWave();
            case ZIGZAG:  return new LineZigZag();
            case BOLD:    return new LineBold();
            case SOLIDRIGHTDASH: return new LineSolidRightDash();
            case SOLIDLEFTDASH: return new LineSolidLeftDash();
            case ARCS:    case ARCSDOT:    case ARCSRIGHT:    case ARCSLEFT:    return new LineArcs(method);
            case HATCH:   return new LineHatch();
            default:      return new LineSingle();
         }
   }

   public static LineIcon icon(int method) {
      if(icons == null)
         icons = new LineIcon[ICONS];
      // Out-of-range codes reuse `SINGLE`'s slot, so the array index stays valid.
      if(method < 0 || method >= ICONS)
         method = SINGLE;
      if(icons[method] == null)
         icons[method] = instantiate(method).icon();
      return icons[method];
   }

   /**
    * Filled by `build`; it stays null before that, which `elements()` covers by returning an empty
    * list.
    */
   ArrayList<Element> elements;

   Vertex from, to, backward, forward; // backward und forward sind um den Knob verschoben
   double length;

   /**
    * All four fields share one origin vertex, so none is null before the first `build`.
    */
   public AbstractLine() {
      Vertex origin = new Vertex();
      forward = origin;
      backward = origin;
      to = origin;
      from = origin;
   }

   /** Neue Koordinaten für Knick um knob.lenth() verkürzt. */
   public void build(Arrow arrow, PolylineProperty property, int method, double canvas, KnobAbstraction knob0, KnobAbstraction knob1) {
      // The path is already shortened by both knob offsets, so the length summed below is that of
      // the visible stroke, not of the original points.
      ArrayList<Vertex> path = curve(property, method, canvas, knob0, knob1); // Knobknick

      length = 0;
      Vertex last = path.get(0);
      for(int i = 1; i < path.size(); ++i) {
         Vertex r = path.get(i);
         length += last.distance(r);
         last = r;
      }
      // Control points come first as `GIZMO` vertices, highest index first. Then follows either
      // one `Line` per original edge, indexed `i-1`, or every sampled path point as an unindexed
      // `NONE` vertex, also last first.
      elements = new ArrayList<>();
      for(int i = property.size() - 1; i >= 0; --i)
         elements.add(new Element.Vertex(i, arrow, property.get(i), Element.Vertex.Type.GIZMO));
      // A two-point property counts as straight even without the flag, matching the straight
      // branch of `curve`.
      if(property.size() == 2 || (method & STRAIGHTS) != 0)
         for(int i = 1; i < property.size(); ++i)
            elements.add(new Element.Line(i - 1, arrow, new Line(property.get(i-1), property.get(i))));
      else
         for(int i = path.size() - 1; i >= 0; --i)
            elements.add(new Element.Vertex(-1, arrow, path.get(i), Element.Vertex.Type.NONE));

      // Start- und Endpunkte
      from = property.get(0); to = property.get(property.size() - 1); // Original, ohne Knob
      backward = path.get(0); forward = path.get(path.size() - 1); // Stroke der Linie

      // The subclass build runs last so it can read `from`, `to`, `backward`, `forward` and
      // `length`, which are already set.
      build(canvas, path);
   }

   /**
    * Zero until the first `build`.
    */
   public double length() { return length; }
   public List<Element> elements() {
      if(elements == null) elements = new ArrayList<>();
      return elements;
   }

   public abstract int code();
   public abstract LineIcon icon();
   public abstract void build(double canvas, ArrayList<Vertex> path);
   public abstract void render(Draw g, double canvas, int method, boolean arrow);
   public abstract void build(Model3D model, Z z, int method, int depth);
   public abstract Path path(Vertex forward);
   public boolean thin() { return true; }
   public double thickness(double canvas) { return THICKNESS_3D * canvas; }


   //  Kurvenaussehen
   // --

   /* Parabel von v1 nach p0, Achse auf der Winkelhalbierenden zu p0 und p2.
    */
   ArrayList<Vertex> parabola(Vertex v1, Vertex p0, Vertex p2, int segments)
   {
      // Returns `segments`+1 points running from `v1` to `p0`, or only `[v1, p0]` when `p0` lies
      // nearly on the axis; callers read a size of 2 as "no curve".
      ArrayList<Vertex> parabel = new ArrayList<>();
      // `drehung` is the mean direction of `v1`→`p0` and `v1`→`p2`. Rotating `p0` by `-drehung`
      // about `v1` and subtracting `v1` expresses `p0` in a frame whose x axis is that bisector.
      double drehung = (Vertex.angle(v1, p0) + Vertex.angle(v1, p2)) / 2;
      Vertex p1 = Vertex.substract(p0.rotate(v1, -drehung), v1);
      // The 0.05 tolerance also keeps `a` below from dividing by a near-zero `y` squared.
      if(Math.abs(p1.y) < .05) {
         parabel.add(v1);
         parabel.add(p0);
         return parabel;
      }
      // `x = a·y²` passes through `v1` at y=0 and through `p0` at y=p1.y. For example, p1=(2,4)
      // gives a=0.125, and 4 segments give y=0..4 with x=0, 0.125, 0.5, 1.125, 2.
      double a = p1.x / (p1.y * p1.y);
      double pieces = p1.y / segments;
      for(int i = 0; i <= segments; ++i) {
         double y = pieces * i;
         parabel.add(new Vertex(v1.x + (y * y * a), v1.y + y).rotate(v1, drehung));
      }
      return parabel;
   }


   /** Pfad der Linie, an den Enden um den Knob verkürzt. Bei STRAIGHTS oder
    * weniger als drei Punkten geradlinig.
    */
   ArrayList<Vertex> curve(PolylineProperty property, int method, double canvas, KnobAbstraction knob0, KnobAbstraction knob1) {
      // Used only by the straight branch; the curved branch builds and returns `path`.
      ArrayList<Vertex> curve = new ArrayList<>();
      int size = property.size();
      if(size >= 3 && (method & STRAIGHTS) == 0) {
         // Each parabola therefore has 31 points.
         int samples = 30;
         ArrayList<Vertex> path = new ArrayList<>();
         double length = knob0.offset(canvas);

         // Anfang rückwärts
         ArrayList<Vertex> drawing = parabola(property.get(1), property.get(0), property.get(2), samples);
         // Walks the first arc from property 0 toward property 1, dropping length until knob0's
         // offset is used up. `drawing[0]`, which is property 1, is never added here; the next
         // piece adds it.
         for(int i = drawing.size() - 1; i > 0; --i) {
            if(length > .0001) {
               if(i > 0) {
                  double l = drawing.get(i).distance(drawing.get(i - 1));
                  if(l <= length)
                     length -= l;
                  else {
                     // The cut point lies `length/l` of the way from `drawing[i]` toward
                     // `drawing[i-1]`.
                     path.add(Vertex.middle(drawing.get(i), drawing.get(i-1), length / l));
                     length = 0;
                  }
               }
            }
            else
               path.add(drawing.get(i));
         }
         // Mitte
         for(int i = 1; i < property.size() - 2; ++i) {
            // The first arc runs from point `i` to `i+1`, bent by `i-1`; the second runs from
            // `i+1` back to `i`, bent by `i+2`.
            drawing = parabola(property.get(i), property.get(i + 1), property.get(i-1),
               samples);
            // If either arc is straight, only point `i` is added and the path runs straight on to
            // the next piece.
            if(drawing.size() == 2)
               path.add(drawing.get(0)); // keine Kurve
            else {
               ArrayList<Vertex> drawing1 = parabola(property.get(i + 1), property.get(i), property.get(i + 2),
                     samples);
               if(drawing1.size() == 2)
                  path.add(drawing1.get(1)); // keine Kurve
               else
                  for(int j = 0; j < samples; ++j) {
                     // Cross-fades from the first arc to the reversed second arc: j=0 gives
                     // exactly point `i`, and j stops before `samples`, so point `i+1` is left to
                     // the next piece.
                     double b = j / (double) (samples);
                     double a = 1 - b;
                     path.add(new Vertex(drawing.get(j).x * a + drawing1.get(samples - j).x * b, drawing.get(j).y * a + drawing1.get(samples - j).y * b));
                  }
            }
         }
         // Ende
         drawing = parabola(property.get(property.size() - 2), property.get(property.size() - 1),
            property.get(property.size() - 3), samples);
         // `length` is the part of the last arc to keep: its full length minus knob1's offset.
         length = -knob1.offset(canvas);
         for(int i = drawing.size() - 1; i > 0; --i)
            length += drawing.get(i).distance(drawing.get(i - 1));
         // A straight last piece is appended as its two points unchanged, and the path returns at
         // once.
         if(drawing.size() == 2) { // keine Kurve auf dem letzten Stück
            for(int i = 0; i < 2; ++i)
               path.add(drawing.get(i));
            return path;
         }
         // Starts with property `size-2` as `drawing[0]`, the point the earlier pieces left out.
         for(int i = 0; i <= samples; ++i)
            if(i > 0) {
               double l = drawing.get(i).distance(drawing.get(i - 1));
               // The 0.0001 margin makes a point within rounding of the cut give way to the
               // interpolated end point.
               if(length - l > .0001) {
                  path.add(drawing.get(i));
                  length -= l;
               }
               else {
                  path.add(Vertex.middle(drawing.get(i - 1), drawing.get(i), length / l));
                  break; // genau an letzte Stelle
               }
            }
            else
               path.add(drawing.get(i));
         return path;
      }
      else {
         // geradlinig
         Vertex p = new Vertex(property.get(1), property.get(0).negative()).unit();
         curve.add(new Vertex(property.get(0), new Vertex(p, knob0.offset(canvas))));
         for(int i = 1; i < size - 1; ++i)
            curve.add(property.get(i));
         p = new Vertex(property.get(size - 2), property.get(size - 1).negative()).unit();
         curve.add(new Vertex(property.get(size - 1), new Vertex(p, knob1.offset(canvas))));
      }
      return curve;
   }


   //  Berechnung von Linien
   // --

   /** Teilt die Kurve in eine ungerade Anzahl gleich langer Stücke; bei STRAIGHTS unverändert.
    */
   List<Vertex> pieces(double pieceLength, List<Vertex> path, int method, double canvas) {
      // For example, canvas 1, path length 10 and `pieceLength` 2.5 give round(4)=4, raised to 5
      // pieces of about 1.9998, so 6 points are emitted.
      if((method & STRAIGHTS) == 0) {
         ArrayList<Vertex> pieces = new ArrayList<>();
         double currentLength = 0, length = 0;
         for(int i = 1; i < path.size(); ++i)
            length += path.get(i - 1).distance(path.get(i));
         if(length < .001)
            return pieces;
         // Gesamtlänge auf ganzzahliges Vielfaches runden.
         int numberBreaks = (int) Math.round(canvas * length / pieceLength);
         if(numberBreaks % 2 == 0) // auf ungerade, um Spitz oder Lücke in Mitte aufzuteilen
            ++numberBreaks;
         // Etwas kürzer, damit das letzte Stück noch hineinpasst.
         double pieceDistance = (length - .001) / numberBreaks;
         for(int i = 0; i < path.size() - 1; ++i) {
            Vertex from = path.get(i);
            Vertex substract = Vertex.substract(path.get(i + 1), from);
            double lengthAngle = substract.length();
            // `currentLength` carries the remainder past each vertex, so the spacing is measured
            // along the whole path, not per segment.
            for(; currentLength <= lengthAngle; currentLength += pieceDistance)
               pieces.add(new Vertex(from.x + substract.x * (currentLength / lengthAngle), from.y + substract.y * (currentLength / lengthAngle)));
            currentLength -= lengthAngle;
         }
         return pieces;
      }
      else
         return path;
   }


   //   3D
   // --

   /** Linie oder Kurve zum Teil über Boden.
    */
   void curve3D(Model3D model, Z z, int method, List<Vertex> path, int color) {
      if(path.size() < 2)
         return;
      // Flat ground sends the whole path as one floor item; otherwise the path is lifted, then
      // split.
      if(!z.height.flat()) {
         List<Vertex> elevation = z.elevate(path); // Kurve im Raum

         List<Vertex> line = new ArrayList<Vertex>();
         Vertex begin = elevation.get(0);
         line.add(begin);
         for(int i = 1; i < elevation.size(); ++i) {
            Vertex phase = elevation.get(i);
            line.add(phase);
            // A chunk is emitted once the straight distance from its start reaches 1; the next
            // chunk starts at the same point, so consecutive items share an endpoint.
            if(line.size() >= 2 && begin.distance(phase) >= 1) { // min Länge
               model.item(new Model3D.Path(line, color, thickness(z.scale), false)); //gibt nie Dash
               line = new ArrayList<Vertex>();
               line.add(phase);
               begin = phase; // Neuen Start
            }
         }
         // Emits the shorter tail left after the last full chunk.
         if(line.size() >= 2)
            model.item(new Model3D.Path(line, color, thickness(z.scale), false));
      }
      else
         model.floor(new Model3D.Path(path, color, thickness(z.scale), false));
   }

   /** Linie oder Kurve zum Teil über Boden. Gestrichelte Linien in 3D.
    */
   void dash3D(Model3D model, Z z, int method, List<Vertex> path, int color, double pieceDistance) {
      if(path.size() < 2)
         return;
      // One dash plus one gap; the offset below is taken modulo this period.
      double period = pieceDistance * 2; // Strich und Lücke
      // On flat ground one `Dash` item with offset 0 is added through `item`, not `floor`.
      if(!z.height.flat()) {
         List<Vertex> elevation = z.elevate(path);

         List<Vertex> line = new ArrayList<Vertex>();
         Vertex begin = elevation.get(0);
         Vertex pivot = begin;
         line.add(begin);
         double movedPath = 0, offset = 0;
         for(int i = 1; i < elevation.size(); ++i) {
            Vertex phase = elevation.get(i);
            line.add(phase);
            // Length travelled along the lifted path, unlike the straight distance used for
            // chunking.
            movedPath += pivot.distance(phase);
            pivot = phase;
            if(begin.distance(phase) >= 1) { // min Länge
               model.item(new Model3D.Dash(line, color, thickness(z.scale), pieceDistance, offset));
               line = new ArrayList<Vertex>();
               line.add(phase);
               // The guard avoids a modulo by a near-zero period; for example, pieceDistance 0.3,
               // period 0.6 and movedPath 1.9 give an offset of 0.1.
               if(period > .01)
                  offset = movedPath % period; // Mit Rest an neues Stück
               begin = phase; // Neuen Start
            }
         }
         if(line.size() >= 2)
            model.item(new Model3D.Dash(line, color, thickness(z.scale), pieceDistance, offset));
      }
      else
         model.item(new Model3D.Dash(path, color, thickness(z.scale), pieceDistance, 0));
   }


   //  Interpolation und Ableitung
   // --

   /** Einfache Version in canvas
    */
   static class BasicPath extends Path {
      /**
       * `length` is supplied by the caller, while `distance` and `angle` are the size and
       * direction of `substract`, an offset applied relative to the local line direction.
       */
      List<Vertex> path;
      double length, distance, angle;
      BasicPath(List<Vertex> path, double length, Vertex substract) {
         this.length = length;
         this.path = path;
         this.distance = substract.length();
         this.angle = substract.angle();
      }
      @Override
      public Vertex begin() { return path.get(0); }
      @Override
      public Vertex position(double length, Vertex format, Vertex about, boolean justify) {
         Vertex to = path.get(path.size() - 1);
         double distanceO = format != null ? format.distance(path.get(0)) : 0;
         double distanceC = about  != null ? about .distance(to) : 0;
         // For example, path length 10, distanceO 2, distanceC 0: fraction 0.1 gives 1.2, which
         // falls in the leading gap at 0.6 of it, while 0.5 gives 6, which is 4 along the path.
         length *= this.length + distanceO + distanceC;
         if(distanceO > .005 && length < distanceO)
            return ending(format, path.get(0), length / distanceO, justify);
         if(distanceC > .005 && length > this.length + distanceO)
            return ending(to, about, (length - this.length - distanceO) / distanceC, justify);
         return milestone(path, length - distanceO, justify);
      }
      @Override
      public double angle(double length) { return tangent(path, this.length * length); }

      Vertex milestone(List<Vertex> path, double length, boolean justify) {
         // Very short distances return the first point without the `justify` offset.
         if(length < .01) return path.get(0);
         Vertex p_Original = null;
         for(Vertex p: path) {
            if(p_Original != null) {
               double distance = p_Original.distance(p);
               if(distance < length)
                  length -= distance;
               else {
                  Vertex middle = Vertex.middle(p_Original, p, length / distance);
                  return justify ? offset(middle, p_Original, p) : middle;
               }
            }
            p_Original = p;
         }
         // Past the end, the last point is returned, offset by the direction of the last segment.
         Vertex last = path.get(path.size() - 1);
         return justify ? offset(last, path.get(path.size() - 2), path.get(path.size() - 1)) : last;
      }

      Vertex ending(Vertex format, Vertex about, double distance, boolean justify) {
         Vertex middle = Vertex.middle(format, about, distance);
         return justify ? offset(middle, format, about) : middle;
      }

      Vertex offset(Vertex middle, Vertex list0, Vertex list1) {
         // Below 0.05 no offset is applied.
         if(distance < .05) return middle;
         // Adding the segment direction makes the offset turn with the path; an `angle` of 0
         // pushes the point straight along the segment.
         double angle = this.angle + Vertex.substract(list1, list0).angle();
         return new Vertex(middle.x + Math.cos(angle) * distance, middle.y + Math.sin(angle) * distance);
      }

      double tangent(List<Vertex> path, double length) {
         if(path.size() < 2) return 0;
         Vertex p_Original = null;
         for(Vertex p: path) {
            if(p_Original != null) {
               double distance = p_Original.distance(p);
               if(distance < length)
                  length -= distance;
               else
                  return Vertex.angle(p_Original, p);
            }
            p_Original = p;
         }
         // Beyond the end, the angle of the chord from the first to the last point is returned.
         return Vertex.angle(path.get(0), path.get(path.size() - 1));
      }
   }
}
