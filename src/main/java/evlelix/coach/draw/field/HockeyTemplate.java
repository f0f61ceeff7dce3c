/*
 * Describes a hockey rink template. factorize registers a portrait and a landscape factory, and
 * build sets the view values, takes the ice or inline measures from kind, adds two Choices, then
 * creates the frame polygon, the marking groups and a FixedHockeyGate, and returns the frame(4.)
 * vertices. Every shape is attached to the Group passed first to its constructor. throwin adds one
 * face-off circle with four hash marks and two spots, and build calls it four times per marking
 * layer with sign pairs that mirror it.
 */
package evlelix.coach.draw.field;

public class HockeyTemplate extends Template
{
 static void factorize()
  {TemplateFactory.register(new TemplateFactory(32,"hockey-IN-portrait","hockey",false) {Template instance() {return new HockeyTemplate(0);}});
   TemplateFactory.register(new TemplateFactory(32,"hockey-IN-landscape","hockey",true) {Template instance() {return new HockeyTemplate(0);}});};

 HockeyTemplate(int kind) {super(kind);};

 int sample(int index)
  {return index & ~0x020000 | 0x080;};

 VertexCalculator[] build()
  {// Popis hriska
   double w,h,cr,gw;
   focus=30.;
   distance=60.;
   font=0.8;
   main=769;
   aux=0;
   basic=12545;
   sample=12545;
   // kind 0 takes the first set of measures; any other value takes the second set, with a smaller
   // width, h, cr and gw.
   if (kind==0)
    { // ice
     width=new Dimension(30.);
     length=new Dimension(61.);
     w=8.5;
     h=4.;
     cr=8.83;
     gw=1.3;}
   else
    { // inline
     width=new Dimension(25.9);
     length=new Dimension(60.96);
     w=8.5;
     h=3.35;
     cr=7.62;
     gw=1.;};

   new Choice(variants,12288,61440,diagonal(0xff0000,0x0000ff));
   new Choice(variants,16384,61440,diagonal(0x404040,0xf0f0f0));

   // presah rovnych casti okraja do zaobleni rohov
   double dent=0.03;

   // 0. okraj
   VertexCalculator[] ww=frame(4.);
   // The straight-edge end points stop dent short of w, so each straight part reaches 0.03 into
   // the corner arcs of radius w that outdoor draws later.
   VertexCalculator wtl=R(w-dent,0.,F(0,0)),
       wtr=R(0.,w-dent,F(0,0)),
       wti=R(w,w,F(0,0)),
       wtw=R(dent-w,0.,F(1.,0)),
       wun=R(0.,w-dent,F(1.,0)),
       wtu=R(-w,w,F(1.,0)),
       wbr=R(w-dent,0.,F(0,1.)),
       wbl=R(0.,dent-w,F(0,1.)),
       wbi=R(w,-w,F(0,1.)),
       wbw=R(dent-w,0.,F(1.,1.)),
       wbu=R(0.,dent-w,F(1.,1.)),
       wtb=R(-w,-w,F(1.,1.));
   Group keyflabel=new Group(this,0,0xffffff,0xffffff);
   new Polygon(keyflabel,ww);

   // 0, vztazne ciary
   Group greenkeys=new Group(this,13,0xff0000,0xff0000,0.2);
   double step=0.0477,zz=0.;
   // Each dash is step long and a new one starts every 2*step: zz runs 0, 0.0954, …, 0.954, which
   // gives 11 dashes, the last ending at 1.0017.
   while (zz<1.)
    {new Line(greenkeys,F(zz,0.5),F(zz+step,0.5));
     zz=zz+2*step;};
   new Line(greenkeys,R(gw,h,F(0,0)),R(-gw,h,F(1.,0)));
   new Line(greenkeys,R(gw,-h,F(0,1.)),R(-gw,-h,F(1.,1.)));
   new Arc(greenkeys,R(0.,h,F(0.5,0)),1.83,0.,180.);
   new Arc(greenkeys,R(0.,-h,F(0.5,1.)),1.83,180.,180.);
   new Arc(greenkeys,F(1.,0.5),3.,90.,180.);

   // 0, vztazne ciary
   Group bluekeys=new Group(this,13,0x0000ff,0x0000ff,0.2);
   new Line(bluekeys,R(0.,cr,F(0,0.5)),R(0.,cr,F(1.,0.5)));
   new Line(bluekeys,R(0.,-cr,F(0,0.5)),R(0.,-cr,F(1.,0.5)));
   new Circle(bluekeys,F(0.5,0.5),4.5);

   // 1. okraj
   Group outdoor=new Group(this,8,0xe0e0e0,0x404040,0.4);
   new Arc(outdoor,wti,w,180.,90.);
   new Arc(outdoor,wtu,w,270.,90.);
   new Arc(outdoor,wbi,w,90.,90.);
   new Arc(outdoor,wtb,w,0.,90.);
   // Each long side is split at 0.4 and 0.6, and every piece ends 0.0002 past the point where the
   // next one starts, so the pieces overlap.
   new Line(outdoor,wtr,F(0,0.4002));
   new Line(outdoor,F(0,0.4),F(0,0.6002));
   new Line(outdoor,F(0,0.6),wbl);
   new Line(outdoor,wun,F(1.,0.4002));
   new Line(outdoor,F(1.,0.4),F(1.,0.6002));
   new Line(outdoor,F(1.,0.6),wbu);
   new Line(outdoor,wbr,wbw);
   new Line(outdoor,wtl,wtw);

   // stredovy bod
   Group flypainted=new Group(this,13,0x0000ff,0x0000ff);
   new Circle(flypainted,F(0.5,0.5),0.2);

   // 1, okruhliky na vhadzovanie
   Group ovalelips=new Group(this,13,0xff0000,0xff0000);
   // The sign pairs (-1,-1) through (+1,+1) place one face-off set in each of the four mirrored
   // positions.
   throwin(greenkeys,ovalelips,-1.,-1.);
   throwin(greenkeys,ovalelips,+1.,-1.);
   throwin(greenkeys,ovalelips,-1.,+1.);
   throwin(greenkeys,ovalelips,+1.,+1.);

   // 2. ciary
   Group cornerline=new Group(this,14,0x404040,0x404040,0.2);

   // 2, okruhliky na vhadzovanie
   Group corneryadge=new Group(this,14,0x404040,0x404040);

   // 2, vztazne ciary
   zz=0.;
   // zz is reset so that the same 11 dashes, and then the markings already drawn in greenkeys and
   // bluekeys, are drawn again in cornerline, group 14.
   while (zz<1.)
    {new Line(cornerline,F(zz,0.5),F(zz+step,0.5));
     zz=zz+2*step;};
   new Line(cornerline,R(gw,h,F(0,0)),R(-gw,h,F(1.,0)));
   new Line(cornerline,R(gw,-h,F(0,1.)),R(-gw,-h,F(1.,1.)));
   new Arc(cornerline,R(0.,h,F(0.5,0)),1.83,0.,180.);
   new Arc(cornerline,R(0.,-h,F(0.5,1.)),1.83,180.,180.);
   new Arc(cornerline,F(1.,0.5),3.,90.,180.);

   // 2, vztazne ciary
   new Line(cornerline,R(0.,cr,F(0,0.5)),R(0.,cr,F(1.,0.5)));
   new Line(cornerline,R(0.,-cr,F(0,0.5)),R(0.,-cr,F(1.,0.5)));
   new Circle(cornerline,F(0.5,0.5),4.5);
   new Circle(corneryadge,F(0.5,0.5),0.2);

   // 2, okruhliky na vhadzovanie
   throwin(cornerline,corneryadge,-1.,-1.);
   throwin(cornerline,corneryadge,+1.,-1.);
   throwin(cornerline,corneryadge,-1.,+1.);
   throwin(cornerline,corneryadge,+1.,+1.);

   // 2, brana
   Group gate=new Group(this,9,0x404040,0x404040,0.1,false);
   new FixedHockeyGate(gate,4.);

   // The result is the frame(4.) array, the same one filled by the white polygon.
   return(ww);}

 void throwin(Group deco,Group fib,double sx,double sy)
  {// kruh na vhadzovanie s bodmi
   // sy picks the anchor end: negative sy anchors at F(0.5,1) with offset -10.7, positive sy at
   // F(0.5,0) with +10.7; the spot z uses offset 7.33 from F(0.5,0.5).
   VertexCalculator w=R(sx*6.7,sy*10.7,F(0.5,sy<0?1:0)),
                    z=R(sx*6.7,sy*7.33,F(0.5,0.5));
   new Circle(deco,w,4.5);
   // dx 4.45 is just under the 4.5 circle radius and dy 5.05 just over it; the four lines pair
   // each sign of dx with each sign of 0.45.
   double dx=4.45;
   double dy=5.05;
   new Line(deco,R(+dx,+0.45,w),R(+dy,+0.45,w));
   new Line(deco,R(-dx,+0.45,w),R(-dy,+0.45,w));
   new Line(deco,R(+dx,-0.45,w),R(+dy,-0.45,w));
   new Line(deco,R(-dx,-0.45,w),R(-dy,-0.45,w));
   new Circle(fib,w,0.3);
   new Circle(fib,z,0.3);}
}
