package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.LayerProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

/**
 * Dibuja un transportador angular
 * Permite medir el ángulo y la distancia entre dos brazos en una escena.
 * La info de los vertices se guarda en dos puntos para moverlos por separado,
 * pero lo construimos con un punto y una pareja angulo-distancia
 */
public class AngleRuler extends Sketch3D implements SingleSceneSketch {

    protected static final String NAME_CENTER = "center";
    protected static final String NAME_DIRECTION = "direction";
    protected static final String NAME_ANGLE = "angle";
    protected static final String NAME_LEFT = "left";
    protected static final String NAME_RIGHT = "right";

    private Plan plan;
    private VertexProperty center; //origen del vertex
    //extremos de los brazos
    private VertexProperty leftx;
    private VertexProperty rightx;
    private ColorProperty color;
    private LayerProperty layer;
    private List<Element> elements; //lista de elementos de medicion

    private Tool mover; //mover el conjunto

    private Tool selector;

    //puntos de la linea que une ambos brazos a la distancia del brazo mas corto
    private Vertex leftQ;
    private Vertex rightQ;

    String angleCaption;
    String lengthCaption;

    // El punto es el centro

    /**
     * Crea un transportador a partir de un vertice y una direccion
     */
    public AngleRuler(Plan plan, Vertex center, Vertex from) {
        super(plan.set().model());
        this.plan = plan;

        // This is the offset from the center to the dragged point, so its angle is the direction
        // the ruler's opening faces.
        Vertex to = Vertex.substract(from, center);

        //de ColorButton
        color = new ColorProperty(plan, this, ColorButton.lastGadget());
        this.center = new VertexProperty(plan, NAME_CENTER, this, center); //guardodatos con el nombre center

        /* longitud de los brazos: la distancia entre ambos puntos aumentada en un 14%,
         * limitada entre 2 y 40 metros
         */
        double slong = center.distance(from) * 1.14;
        if (slong < 2.0) slong = 2.0; //minimo 2 metros
        if (slong > 40.0) slong = 40.0; //aqui digo q la max es 40 metros
        // Arms open 1.0 radian around the dragged direction, each as long as the stretched drag.
        // Example: a 10 m drag gives 11.4 m arms, a 1 m drag is raised to 2 m and a 50 m drag is
        // capped at 40 m.
        pairs(this.center.value(), to.angle(), 1.0, slong, slong);

        layer = new LayerProperty(plan, this, plan.layerByScene(1));//capa local por defecto

        elements = new ArrayList<>();
        update();
    }

    /**
     * Constructor de la copia para cada uno
     */
    public AngleRuler(Model model, int sobra, AngleRuler angleRuler) {
        super(model);
        this.plan = angleRuler.plan;

        this.center = new VertexProperty(angleRuler.center, this);
        this.leftx = new VertexProperty(angleRuler.leftx, this);
        this.rightx = new VertexProperty(angleRuler.rightx, this);

        this.color = new ColorProperty(angleRuler.color, this);
        this.layer = new LayerProperty(angleRuler.layer, this);

        elements = new ArrayList<>();
        update();
    }


    /*
     * Constructor para cargar el archivo
     */
    public AngleRuler(Plan plan, Atom atom) {
        super(plan.set().model());//viene del modelo de la zona de trabajo
        this.plan = plan;

        color = new ColorProperty(plan, this, atom, ColorButton.lastGadget()); //recuperador de los datos
        this.center = new VertexProperty(plan, NAME_CENTER, this, atom); //guardodatos con el nombre center

        //si hay datos de direccion es por q estaba asi cuando se guardo
        if (atom.contains(NAME_DIRECTION)) {
            //recovery information
            double st_direction = atom.decimal(NAME_DIRECTION, 0.0);
            // Defaults used when a key is missing: an opening of 1 radian and 2 m arms, which is
            // the shortest arm isValid accepts.
            double st_angle = atom.decimal(NAME_ANGLE, 1.0);
            double st_left = atom.decimal(NAME_LEFT, 2.0);
            double st_right = atom.decimal(NAME_RIGHT, 2.0);

            pairs(this.center.value(), st_direction, st_angle, st_left, st_right);
        } else {//si no lo cargo por sus 3 lados
            this.leftx = new VertexProperty(plan, NAME_LEFT, this, atom);
            this.rightx = new VertexProperty(plan, NAME_RIGHT, this, atom);
        }

        // Layer 57 is the value global() treats as global, so it is passed here as the fallback
        // layer.
        layer = new LayerProperty(plan, this, atom, 57);

        elements = new ArrayList<>();//listado de elementos internos con esta medida

        update();
    }

    /**
     * Asigna los extremos de los brazos segun direccion, apertura y longitudes
     */
    private void pairs(Vertex center, double direction, double angle, double leftxD, double rightxD) {
        // The left arm sits at direction minus half the opening and the right arm at direction
        // plus half. Example: direction 0 and opening 1.0 put the arms at -0.5 and +0.5 radians.
        Vertex leftxVertex = new Vertex(center.x + leftxD * Math.cos(direction - (angle / 2.0)),
                center.y + leftxD * Math.sin(direction - (angle / 2.0)));
        Vertex rightxVertex = new Vertex(center.x + rightxD * Math.cos(direction + (angle / 2.0)),
                center.y + rightxD * Math.sin(direction + (angle / 2.0)));

        this.leftx = new VertexProperty(plan, NAME_LEFT, this, leftxVertex);
        this.rightx = new VertexProperty(plan, NAME_RIGHT, this, rightxVertex);
    }

    /**
     * Recalculando las variantes
     * Actualiza los elementos internos según los valores de centro, izquierda y derecha
     */
    @Override
    public void update() {
        Vertex center = this.center.value();
        Vertex leftVertex = this.leftx.value();
        Vertex rightVertex = this.rightx.value();

        double leftxD = center.distance(leftVertex);
        double rightxD = center.distance(rightVertex);

        double leftA = Vertex.angle(center, leftVertex);
        double rightA = Vertex.angle(center, rightVertex);
        double angulo = Math.abs(leftA - rightA);
        // Folds the difference of the two absolute angles into the smaller opening between the
        // arms. For example, arms at 0.1 and 6.0 radians give 5.9, which folds to about 0.38. The
        // 3.14 threshold sits just under PI, so an opening between 3.14 and PI is also folded.
        if (angulo > 3.14) angulo = (Math.PI * 2.0) - angulo;

        //puntos a la distancia del lado más corto
        if (leftxD < rightxD) {
            leftQ = this.leftx.value();
            rightQ = new Vertex(center.x + leftxD * Math.cos(rightA),
                    center.y + leftxD * Math.sin(rightA));
        } else {
            rightQ = this.rightx.value();
            leftQ = new Vertex(center.x + rightxD * Math.cos(leftA),
                    center.y + rightxD * Math.sin(leftA));
        }
        // Converts radians to whole degrees. Example: 0.5 rad shows as 29°.
        angleCaption = Long.toString(Math.round(angulo * 180.0 / Math.PI)) + "\u00B0";

        //longitud de la cuerda entre ambos brazos
        lengthCaption = plan.texts().convert(Math.sin(angulo / 2.0) * (leftxD < rightxD ? leftxD : rightxD) * 2.0);

        bounds = new Bounds(center);
        bounds.add(leftVertex);
        bounds.add(rightVertex);

        //indices: 1 centro, 2 izquierdo, 3 derecho, 0 poligono
        elements.clear();
        elements.add(new Element.Vertex(1, this, center, Element.Vertex.Type.NONE));
        elements.add(new Element.Vertex(2, this, leftVertex, Element.Vertex.Type.NONE));
        elements.add(new Element.Vertex(3, this, rightVertex, Element.Vertex.Type.NONE));
        elements.add(new Element.Polygon(0, this,
                new evlelix.core.geometry.Polygon(new Vertex[]{center, leftVertex, rightVertex})));
    }

    @Override
    public void rotate(double baseX, double baseY, boolean clockwise) {
        center.rotate(baseX, baseY, clockwise);
        leftx.rotate(baseX, baseY, clockwise);
        rightx.rotate(baseX, baseY, clockwise);
        update();
    }

    @Override
    public String name() {
        return "angleruler";
    }

    @Override
    public void color(int value) {
        color.modify(value);
        invalidate();
    }

    @Override
    public int color() {
        return color.value();
    }

    public void global(boolean value) {
        // 57 marks the global layer, and global() compares against it. Local means the layer of
        // scene 1.
        layer.modify(value ? 57 : plan.layerByScene(1));
    }

    public boolean global() {
        if (layer.value() == 57)
            return true;
        return false;
    }

    @Override
    public Tool tool(Element touched) {

        //varios modos de herramientas
        if (mover == null) {

            selector = new Tool() {//seleccionador arrast

                private int index = -1;
                private Vertex last;

                @Override
                public boolean grab(Vertex screen, boolean snapping) {
                    // last is stored in meters. After that, drag adds each converted screen
                    // movement to it as a delta, with the y axis flipped.
                    last = set.view().meter(screen);
                    Snap snap = model.snap(screen, draw, null, AngleRuler.this);
                    if (snap.part() == AngleRuler.this) {
                        // The touched element's index picks which point the drags edit. Index 0
                        // moves everything.
                        index = snap.element().index();
                        return true;
                    }
                    return false;
                }

                @Override
                public void drag(Vertex screen) {
                    if (last != null) {
                        Vertex vertex = new Vertex(set.view().meter(screen.x),
                                set.view().meter(-screen.y));
                        last = new Vertex(last, vertex);
                        //aplicar cambios
                        if (AngleRuler.this.mouseMovement(index, last, vertex)) {
                            AngleRuler.this.update();
                            invalidate();
                        }
                    }
                }

                @Override
                public void drop(Vertex screen) {
                    index = -1;
                    last = null;
                }

                @Override
                public boolean click(Vertex screen, boolean primary, boolean action) {
                    return false;
                }

                @Override
                public void zoom(Vertex screen, double value) {
                    //cambia el tamaño de las letras
                    if (AngleRuler.this.plan.step("$arrow_size", true)) {
                        AngleRuler.this.plan.texts().update();
                        AngleRuler.this.plan.set().update();
                        AngleRuler.this.plan.invalidate();
                    }
                }

                @Override
                public void draft(Draw draw) {
                    AngleRuler.this.draft(draw);
                }
            };

            mover = new Tool() {//movimiento
                private Vertex last; //última posición

                @Override
                public boolean grab(Vertex screen, boolean snapping) {
                    last = set.view().meter(screen);
                    return true;
                }

                @Override
                public void drag(Vertex screen) {
                    // element is the one this tool was started on. A negative index ignores the
                    // drag.
                    if (element.index() >= 0 && last != null) {
                        Vertex vertex = new Vertex(set.view().meter(screen.x),
                                set.view().meter(-screen.y));
                        last = new Vertex(last, vertex); //si guardo el último tengo el movimiento
                        // Index 0 always moves the whole ruler, whichever part was touched.
                        if (AngleRuler.this.mouseMovement(0, last, vertex)) {
                            AngleRuler.this.update();
                            invalidate();
                        }
                    }
                }

                @Override
                public void drop(Vertex screen) {
                    // Dropping ends the move and clears the active tool.
                    set.tool(null);
                    last = null;
                }

                @Override
                public boolean click(Vertex screen, boolean primary, boolean action) {
                    ((Selector) set.selector()).select(element.part(), AngleRuler.this.selector);
                    return true;
                }
            };
        }
        return mover;
    }

    //comprueba la longitud de los brazos y el angulo
    private boolean isValid(Vertex center, Vertex leftVertex, Vertex rightVertex) {
        //valores máximos y mínimos para la longitud de los brazos
        double leftxD = center.distance(leftVertex);
        // The arms must stay between 2 and 40 m, the same range the main constructor clamps the
        // initial arm length to.
        if (leftxD < 2.0 || leftxD > 40.0) return false;
        double rightxD = center.distance(rightVertex);
        if (rightxD < 2.0 || rightxD > 40.0) return false;

        //y ahora compruebo el ángulo que se forma entre ambos
        double leftA = Vertex.angle(center, leftVertex);
        double rightA = Vertex.angle(center, rightVertex);

        double angulo = Math.abs(leftA - rightA);
        if (angulo > 3.14) angulo = (Math.PI * 2.0) - angulo;

        // The opening must lie strictly between 0.10 and 2.0 radians, about 6° to 115°. A drag
        // that would leave this range is rejected and the point stays where it was.
        if (angulo > 0.10 && angulo < 2.0) return true;
        return false;
    }

    /**
     * Determina el valor final en dependencia del movimiento del ratón (puntero)
     * Pone los puntos en los lugares
     */
    private boolean mouseMovement(int index, Vertex last, Vertex delta) {
        Vertex center, right, left;
        if (index > 0) {
            center = this.center.value();
            // The local names are swapped here (right holds leftx), but each case passes them back
            // in isValid's order, so the check stays consistent.
            right = this.leftx.value();
            left = this.rightx.value();
            switch (index) {
                //muevo el centro
                case 1:
                    if (isValid(last, right, left)) {//verificar
                        this.center.modify(last);
                        return true;
                    }
                    break;

                case 2: //cambio el brazo izquierdo
                    if (isValid(center, last, left)) {//verificar
                        this.leftx.modify(last);
                        return true;
                    }
                    break;

                case 3: //cambio el brazo derecho
                    if (isValid(center, right, last)) {//verificar
                        this.rightx.modify(last);
                        return true;
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
        //desplazo todo el conjunto
        center = this.center.value();
        center = new Vertex(center, delta);
        this.center.modify(center);
        center = this.leftx.value();
        center = new Vertex(center, delta);
        this.leftx.modify(center);//muevo la medida izquierda
        center = this.rightx.value();
        center = new Vertex(center, delta);
        this.rightx.modify(center);//muevo la medida derecha
        return true;
    }

    @Override
    public void move(Vertex delta, boolean gizmo) {
        // The center and both arm ends move by the same delta, so the ruler keeps its shape.
        // update() refreshes the captions and chord.
        center.modify(new Vertex(center.value(), delta));
        leftx.modify(new Vertex(leftx.value(), delta));
        rightx.modify(new Vertex(rightx.value(), delta));
        update();
    }

    public void rotate(Vertex center, double grades) {
    }

    @Override
    public List<Element> elements() {
        return elements;
    }

    @Override
    public boolean inner(Vertex offset) {
        return false;
    }

    /**
     * Desplaza la capa si la escena insertada queda antes
     */
    @Override
    public void insertScene(int sceneTo) {
        int scene = plan.sceneByLayer(layer.value());
        // Keeps the ruler attached to the same scene when a scene is inserted at or before it, by
        // moving it to the layer of the next scene index.
        if (scene > sceneTo) layer.modify(plan.layerByScene(scene + 1, 1));
    }

    @Override
    public void deleteScene(int sceneTo) {
        int scene = plan.sceneByLayer(layer.value());
        if (scene > sceneTo) layer.modify(plan.layerByScene(scene - 1, 1));
    }

    @Override
    public int activeScene() {
        return plan.sceneByLayer(layer.value());
    }

    @Override
    public void save(Atom atom) {
        // Saves the three points only, without a direction key, so loading goes through the
        // three-point branch.
        center.save(atom);
        leftx.save(atom);
        rightx.save(atom);
        color.save(atom);
        layer.save(atom);
    }

    @Override
    public Sketch copy(Model model, int scene) {
        return new AngleRuler(model, scene, this);
    }

    private void draw(Draw draw, boolean draft, boolean selected) {
        draw.color(draft ?
                14737632 :
                color.value(selected));

        Vertex center, leftx, rightx;
        double leftxD, rightxD;

        center = this.center.value();
        leftx = this.leftx.value();
        leftxD = center.distance(leftx);
        rightx = this.rightx.value();
        rightxD = center.distance(rightx);

        // On a tie the left arm is chosen. That differs from update(), which takes the right arm
        // on equal lengths.
        Vertex ruQ = leftxD <= rightxD ? this.leftx.value() : this.rightx.value();

        draw.font(plan.texts().font());

        //ajuste del texto segun el cuadrante
        double angulo = Vertex.angle(center, ruQ);
        // Turns the angle around when the arm points left, so the text side is chosen as if it
        // pointed right. After this step, angulo falls in [0, PI/2) or (3PI/2, 2PI).
        if (angulo > Math.PI / 2.0 && angulo < ((Math.PI * 3.0) / 2.0))
            angulo = angulo - Math.PI;
        if (angulo < 0)
            angulo = angulo + (Math.PI * 2.0);

        double M2 = draw.width(angleCaption) / 2.0;
        double mSize = draw.width(lengthCaption);
        double dsc = draw.descent();
        double asc = draw.ascent();

        double lengthXMove, lengthYMove;
        if (angulo < (Math.PI / 2.0)) {//0-90
            lengthXMove = -mSize - dsc;
            lengthYMove = -asc - dsc;
        } else if (angulo < Math.PI) {//90-180
            lengthXMove = -mSize - dsc;
            lengthYMove = -asc - dsc;
        } else if (angulo < ((Math.PI * 3.0) / 2.0)) {//180-270
            lengthXMove = dsc;
            lengthYMove = -asc - dsc;
        } else {
            lengthXMove = dsc;
            lengthYMove = -asc - dsc;
        }

        //radio del arco: mitad del brazo mas corto
        double slong = leftxD < rightxD ? leftxD : rightxD;
        double arcRadius = slong / 2.0;
        // The arc radius is half the shorter arm, at most 10 m. Example: arms of 6 and 30 m give a
        // radius of 3.
        if (arcRadius > 10.0) arcRadius = 10.0;//sin exceso de tamaño

        double leftA = Vertex.angle(center, leftx); //angulo1
        double rightA = Vertex.angle(center, rightx); //angulo2
        double medio = (leftA + rightA) / 2.0; //angulo medio
        double apertura = Math.abs(leftA - rightA); //longitud del arco
        // When the raw difference passes 3.14, the plain average points away from the opening, so
        // the middle is turned half a revolution and the sweep is folded.
        if (apertura > 3.14) {
            medio = medio - Math.PI;
            apertura = (Math.PI * 2.0) - apertura;
        }

        // The draft pass draws twice: a wide light stroke and then a thin dark line on top.
        for (int i = 0; i < (draft ? 2 : 1); i++) {
            if (i == 0) {
                // 0x40000000 sets the alpha byte to 0x40, which fills the triangle at about 25%
                // opacity.
                draw.solid(0x40000000 | color.value(selected));
                draw.polygon(new Vertex[]{center, leftx, rightx});
                draw.color(draft ?
                        14737632 :
                        color.value(selected));
                draw.stroke(0.05 * plan.texts().size(), Draw.Unit.METER, Canvas.Style.BUTT, draft ?
                        3 :
                        2);
            } else {
                draw.color(10485760);
                draw.stroke(1.0, Draw.Unit.PIXEL, Canvas.Style.BUTT);
            }

            draw.line(center, leftx);
            draw.line(center, rightx);
            draw.line(leftQ, rightQ);

            //para dibujar el angulo como tal
            draw.arc(center, arcRadius, medio - (apertura / 2.0), apertura);
        }

        draw.color(draft ?
                14737632 :
                4210752);

        // The angle text sits at 70% of the arc radius along the bisector. It is moved left by
        // half its width to center it.
        double mslong = arcRadius * 0.70;

        // - el texto de la recta que va por debajo
        draw.text(lengthCaption,
                new Vertex(((leftQ.x + rightQ.x) / 2.0) + lengthXMove, ((leftQ.y + rightQ.y) / 2.0) + lengthYMove));
        // - el texto del ángulo
        draw.text(angleCaption, new Vertex(center.x + (mslong * Math.cos(medio)) - M2,
                center.y + (mslong * Math.sin(medio))));
    }

    @Override
    public void draw(Draw draw, int global, boolean selected) {
        draw(draw, false, selected);
    }

    /**
     * Draw for cursor
     */
    @Override
    public void draft(Draw draw) {
        draw(draw, true, false);
        draw.gizmo(center.value());
        draw.gizmo(leftx.value());
        draw.gizmo(rightx.value());
    }

    @Override
    public void build(Model3D model, int scene) {
        Vertex[] pivotes = new Vertex[3];
        pivotes[0] = this.center.value();
        pivotes[1] = this.leftx.value();
        pivotes[2] = this.rightx.value();

        int color = this.color.value(model.blanco());
        double grosor = 0.05; //x metros el grosor

        //crear el poligono en el suelo
        model.floor(new Model3D.Path(pivotes, 0x40000000 | color));
        //dibujar los lados del poligono
        model.floor(new Model3D.Line(pivotes[0], pivotes[1], color, grosor));
        model.floor(new Model3D.Line(pivotes[0], pivotes[2], color, grosor));
        model.floor(new Model3D.Line(leftQ, rightQ, color, grosor));
        //valores de parametros para punto medio
        double leftxD = pivotes[0].distance(pivotes[1]);
        double rightxD = pivotes[0].distance(pivotes[2]);
        double slong = leftxD < rightxD ? leftxD : rightxD;
        double arcRadius = slong / 2.0;
        if (arcRadius > 10.0) arcRadius = 10.0;//sin exceso de tamaño

        double leftA = Vertex.angle(pivotes[0], pivotes[1]); //angulo1
        double rightA = Vertex.angle(pivotes[0], pivotes[2]); //angulo2
        double medio = (leftA + rightA) / 2.0; //angulo medio
        double angulo = Math.abs(leftA - rightA); //longitud del arco
        if (angulo > 3.14) {
            medio = medio - Math.PI;
            angulo = (Math.PI * 2.0) - angulo;
        }
        model.floor(new Model3D.Arc(pivotes[0], arcRadius, medio - (angulo / 2.0), angulo, color, grosor));
        double mslong = arcRadius * 0.70;
        //- texto en la cuerda que queda entre los dos brazos
        double stextsize = 0.35 + (0.4 * plan.parameter("$arrow_size"));
        model.floor(new Model3D.Text(new Vertex(
                (leftQ.x + rightQ.x) / 2.0,
                (leftQ.y + rightQ.y) / 2.0,
                0.5),
                2105376, lengthCaption, stextsize));
        //el de los ángulos
        model.floor(new Model3D.Text(new Vertex(
                pivotes[0].x + (mslong * Math.cos(medio)),
                pivotes[0].y + (mslong * Math.sin(medio)),
                0.5),
                2105376, angleCaption, stextsize));
    }
}
