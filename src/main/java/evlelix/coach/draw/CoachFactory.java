/*
 * Turns a type string and a stored object record (Atom) into the matching drawable Sketch for one
 * Plan. The constructor fills a registry through build(), and instantiate() looks up the type and
 * calls the registered SketchFactory with the plan captured at construction. An unknown type
 * yields null, and so does a gate that reports itself as embedded. Several legacy player shape
 * names and every field template alias are registered too, so many keys lead to the same kind of
 * sketch.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.field.Blackboard;
import evlelix.coach.draw.field.Field;
import evlelix.coach.draw.field.Gate;
import evlelix.coach.draw.field.HockeyGate;
import evlelix.coach.draw.field.TemplateFactory;
import evlelix.coach.draw.gadgets.AirBody;
import evlelix.coach.draw.gadgets.AngleRuler;
import evlelix.coach.draw.gadgets.Attack;
import evlelix.coach.draw.gadgets.Ball;
import evlelix.coach.draw.gadgets.Bosu;
import evlelix.coach.draw.gadgets.Buoy;
import evlelix.coach.draw.gadgets.Circle;
import evlelix.coach.draw.gadgets.Doll;
import evlelix.coach.draw.gadgets.Foot;
import evlelix.coach.draw.gadgets.GymBench;
import evlelix.coach.draw.gadgets.GymMat;
import evlelix.coach.draw.gadgets.Hurdle;
import evlelix.coach.draw.gadgets.KickPale;
import evlelix.coach.draw.gadgets.Ladder;
import evlelix.coach.draw.gadgets.LaserGate;
import evlelix.coach.draw.gadgets.MedicineBall;
import evlelix.coach.draw.gadgets.Nimbolo;
import evlelix.coach.draw.gadgets.NimboloBuoy;
import evlelix.coach.draw.gadgets.Offside;
import evlelix.coach.draw.gadgets.Picket;
import evlelix.coach.draw.gadgets.Polygon;
import evlelix.coach.draw.gadgets.Rectangle;
import evlelix.coach.draw.gadgets.Ribbon;
import evlelix.coach.draw.gadgets.Ring;
import evlelix.coach.draw.gadgets.Ruler;
import evlelix.coach.draw.gadgets.Sign;
import evlelix.coach.draw.gadgets.SingleDoll;
import evlelix.coach.draw.gadgets.StepBox;
import evlelix.coach.draw.gadgets.Stick;
import evlelix.coach.draw.gadgets.Text;
import evlelix.coach.draw.player.BasketballPass;
import evlelix.coach.draw.player.HandballBlocking;
import evlelix.coach.draw.player.HandballOcclusion;
import evlelix.coach.draw.player.Player;
import evlelix.core.draw.Factory;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

import java.util.HashMap;

public class CoachFactory extends Factory
{
	/**
	 * Legacy type names that older objects may carry; build() maps every one of them to Player.
	 */
	public static final String[] OLD_PLAYER_SHAPES = {
			"striker0", "striker", "striker2", "defender0", "defender", "defender2", "other" };
	/**
	 * Plan handed to every sketch this factory creates; it is set once in the constructor.
	 */
	private Plan plan;
	/**
	 * Registry keyed by type string; since HashMap.put overwrites, a later registration for the
	 * same key replaces the earlier one.
	 */
	private HashMap<String, SketchFactory> factory;
	
	public CoachFactory(Plan plan)
	{
		this.plan = plan;
		factory = new HashMap<String, SketchFactory>();
		// build() must run after the map is created, because every add() writes into it.
		build();
	}
	
	/**
	 * Registers or replaces the factory for a type, so callers can extend or override the built-in
	 * set after construction. The parameter shadows the field, which is why the field is reached
	 * through this.
	 */
	public void add(String type, SketchFactory factory)
	{
		this.factory.put(type,  factory);
	}
	
	/**
	 * Returns null when no factory is registered for the type, so callers must check the result. A
	 * registered factory may also return null, as the gate entry does.
	 */
	public Sketch instantiate(String type, Atom object)
	{
		SketchFactory fact = factory.get(type);
		return (fact == null)?null:fact.instantiate(plan, object);
	}
	
	/**
	 * Order only matters for duplicate keys, where the last add wins. For example, if a template
	 * alias matched one of the names above, the alias loop, which runs last, would make that name
	 * create a Field.
	 */
	private void build()
	{
		add("arrow", (plan, object) -> new Arrow(plan, object));
		add("text", (plan, object) -> new Text(plan, object));
		add("rectangle", (plan, object) -> new Rectangle(plan, object));
		add("circle", (plan, object) -> new Circle(plan, object));
		add("ruler", (plan, object) -> new Ruler(plan, object));
		add("angleruler", (plan, object) -> new AngleRuler(plan, object));
		add("buoy", (plan, object) -> new Buoy(plan, object));
		add("ball", (plan, object) -> new Ball(plan, object));
		add("ladder", (plan, object) -> new Ladder(plan, object));
		add("attack", (plan, object) -> new Attack(plan, object));
		add("polygon", (plan, object) -> new Polygon(plan, object));
		add("doll", (plan, object) -> new Doll(plan, object));
		add("singledoll", (plan, object) -> new SingleDoll(plan, object));
		add("airbody", (plan, object) -> new AirBody(plan, object));
		add("foot", (plan, object) -> new Foot(plan, object));
		add("hurdle", (plan, object) -> new Hurdle(plan, object));
		add("ring", (plan, object) -> new Ring(plan, object));
		add("stepbox", (plan, object) -> new StepBox(plan, object));
		add("offside", (plan, object) -> new Offside(plan, object));
		add("kickpale", (plan, object) -> new KickPale(plan, object));
		add("lasergate", (plan, object) -> new LaserGate(plan, object));
		add("sign", (plan, object) -> new Sign(plan, object));
		add("stick", (plan, object) -> new Stick(plan, object));
		add("ribbon", (plan, object) -> new Ribbon(plan, object));
		// An anonymous class instead of a lambda, because the gate needs a check after it is
		// built.
		add("gate", new SketchFactory() {
			@Override
			public Sketch instantiate(Plan plan, Atom object)
			{
				Gate gate = new Gate(plan, object);
				// An embedded gate produces no sketch of its own, so instantiate returns null for
				// it just as for an unknown type.
				return gate.embeded()?null:gate;
			}});
		add("player", (plan, object) -> new Player(plan, object));
		add("handball_blocking", (plan, object) -> new HandballBlocking(plan, object));
		add("handball_occlusion", (plan, object) -> new HandballOcclusion(plan, object));
		add("basketball_pass", (plan, object) -> new BasketballPass(plan, object));
		
		add("gymmat", (plan, object) -> new GymMat(plan, object));
		add("gymbench", (plan, object) -> new GymBench(plan, object));
		add("medicineball", (plan, object) -> new MedicineBall(plan, object));
		add("bosu", (plan, object) -> new Bosu(plan, object));
		add("picket", (plan, object) -> new Picket(plan, object));
		add("nimbolo", (plan, object) -> new Nimbolo(plan, object));
		add("nimbolobuoy", (plan, object) -> new NimboloBuoy(plan, object));
		
		add("blackboard", (plan, object) -> new Blackboard(plan, object));
		add("hockeygate", (plan, object) -> new HockeyGate(plan, object));

		// Assign all old player shapes to the normal player.
		for(String o:OLD_PLAYER_SHAPES)
			add(o, (plan, object) -> new Player(plan, object));
		
		// Every alias reported by TemplateFactory creates a Field.
		for(String o:TemplateFactory.aliases())
			add(o, (plan, object) -> new Field(plan, object));
	}
}
