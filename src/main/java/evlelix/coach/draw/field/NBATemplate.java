/*
 * Describes an NBA court template. factorize registers a portrait and a landscape factory, and
 * build sets the court size and view values and adds nine colour Choices. It then creates the
 * floor, the key zones, the surround, the line markings and small tick marks, and returns the
 * frame(2.) vertices. The floor and key-zone groups each get sub-groups whose colours repeat
 * Choice colours. Keys, ticks and free-throw dashes come in mirrored pairs, built once from wu and
 * once from wd with negated y offsets.
 */
package evlelix.coach.draw.field;

public class NBATemplate extends Template
{
 static void factorize()
  {TemplateFactory.register(new TemplateFactory(4,"nba-portrait","nba",false) {Template instance() {return new NBATemplate();}});
   TemplateFactory.register(new TemplateFactory(4,"nba-landscape","nba",true) {Template instance() {return new NBATemplate();}});};

 int sample(int index)
  {return index & ~0x020000 | 0x080;};

 VertexCalculator[] build()
  {
   focus=30.;
   distance=60.;
   font=0.8;
   width=new Dimension(15.24);
   length=new Dimension(28.65);
   main=3211264;
   aux=262144;
   basic=3277058;
   sample=131074;
   title="NBA";
   previewsize=0.6;

   // Values 1 to 16 are single bits that give plain colours; 514, 1028, 2056 and 4112 each add a
   // bit 256 times the base (514 = 2 + 512), which pairs a colour with a diagonal of it and a
   // darker shade.
   new Choice(variants,1,65535,color(0xffffff));
   new Choice(variants,2,65535,color(0xb09a40));
   new Choice(variants,514,65535,diagonal(0xb09a40,0x907a20));
   new Choice(variants,4,65535,color(0xe02020));
   new Choice(variants,1028,65535,diagonal(0xe02020,0xb00000));
   new Choice(variants,8,65535,color(0x00e000));
   new Choice(variants,2056,65535,diagonal(0x00e000,0x00b000));
   new Choice(variants,16,65535,color(0x3030ff));
   new Choice(variants,4112,65535,diagonal(0x3030ff,0x0000d0));

   // 0. okraj
   VertexCalculator[] ww=frame(2.);
   VertexCalculator[] ww2=frame();
   VertexCalculator wu =F(0.5,0.),
                    wd =F(0.5,1.),
                    wl =F(0.0,0.5),
                    wr =F(1.0,0.5),
                    wa =F(0.5,0.5);
   Group keyflabel=new Group(this,0,0xffffff,0xffffff);
      // Sub-groups 1 to 4 carry the same floor colours as Choices 2, 4, 8 and 16.
      new Group(this,keyflabel,1,0xb09a40);
      new Group(this,keyflabel,2,0xe02020);
      new Group(this,keyflabel,3,0x00e000);
      new Group(this,keyflabel,4,0x3030ff);
      new Polygon(keyflabel,ww);

   // vymalovane zony pod kosmi
   Group keyzone=new Group(this,9,0xa08a30,0xffffff);
      // These sub-group colours are the darker shades used by the diagonals of Choices 1028, 2056
      // and 4112.
      new Group(this,keyzone,10,0xb00000);
      new Group(this,keyzone,11,0x00b000);
      new Group(this,keyzone,12,0x0000d0);
      // Each key is 4.9 wide (±2.45) and 5.8 deep, mirrored by sign between wu and wd; greenkeys
      // traces the same corners again as open lines.
      new Polygon(keyzone,R(2.45,0.,wu),R(2.45,5.8,wu),R(-2.45,5.8,wu),R(-2.45,0.,wu));
      new Polygon(keyzone,R(2.45,0.,wd),R(2.45,-5.8,wd),R(-2.45,-5.8,wd),R(-2.45,0.,wd));
      new Circle(keyzone,wa,1.83);

   // okolie ihriska
   Group sideline=new Group(this,20,0x38000000,0xffffff);
   VertexCalculator[][] edges=sides(2.);
   // sides(2.) returns one vertex array per piece, and each array is filled as its own polygon.
   for (int zz=0;zz<edges.length;zz++)
    new Polygon(sideline,edges[zz]);
   // A second outline of ww goes into group 21, with both colours 0 and width 0.02.
   new Polygon(new Group(this,21,0,0,0.02),ww);

   // 0, vztazne ciary
   Group greenkeys=new Group(this,16,0xe0e0e0,0x404040,0.1);
      new Polygon(greenkeys,ww2);
      new Line(greenkeys,wl,wr);
      new Circle(greenkeys,wa,1.83);                     // stredny kruh
      new Circle(greenkeys,wa,0.61);
      new Line(greenkeys,R(2.45,0.,wu),R(2.45,5.8,wu),R(-2.45,5.8,wu),R(-2.45,0.,wu));
      new Line(greenkeys,R(2.45,0.,wd),R(2.45,-5.8,wd),R(-2.45,-5.8,wd),R(-2.45,0.,wd));
      new Line(greenkeys,R(1.83,0.,wu),R(1.83,5.8,wu));
      new Line(greenkeys,R(-1.83,0.,wu),R(-1.83,5.8,wu));
      new Line(greenkeys,R(1.83,0.,wd),R(1.83,-5.8,wd));
      new Line(greenkeys,R(-1.83,0.,wd),R(-1.83,-5.8,wd));
      new Arc(greenkeys,R(0.,5.8,wu),1.83,0.,180.);
      new Arc(greenkeys,R(0.,-5.8,wd),1.83,180.,180.);
      new Arc(greenkeys,R(0.,1.375,wu),1.25,0.,180.);
      new Line(greenkeys,R(1.25,1.2,wu),R(1.25,1.38,wu));
      new Line(greenkeys,R(-1.25,1.2,wu),R(-1.25,1.38,wu));
      new Arc(greenkeys,R(0.,-1.375,wd),1.25,180.,180.);
      new Line(greenkeys,R(1.25,-1.2,wd),R(1.25,-1.38,wd));
      new Line(greenkeys,R(-1.25,-1.2,wd),R(-1.25,-1.38,wd));
      // Offset 1.6, cut 6.7 and radius 7.24 give an arc of 2·asin(6.7/7.24) ≈ 2.37 rad; the wd
      // copy is reversed, and both are closed.
      new Pear(greenkeys,wu,1.6,6.7,7.24,false,true);
      new Pear(greenkeys,wd,1.6,6.7,7.24,true ,true);

  // 0, vztazne ciary
   Group greyniffs=new Group(this,17,0xe0e0e0,0x404040,0.066);
      new Line(greyniffs,R(0.,8.53,F(0.,0.)),R(0.4,8.53,F(0.,0.)));
      new Line(greyniffs,R(0.,-8.53,F(0.,1.)),R(0.4,-8.53,F(0.,1.)));

      new Line(greyniffs,R(0.,8.53,F(1.,0.)),R(-0.4,8.53,F(1.,0.)));
      new Line(greyniffs,R(0.,-8.53,F(1.,1.)),R(-0.4,-8.53,F(1.,1.)));
      new Line(greyniffs,R(0.,1.22,wr),R(0.4,1.22,wr));
      new Line(greyniffs,R(0.,-1.22,wr),R(0.4,-1.22,wr));
      // Ticks at 2.13, 2.44, 3.35 and 4.23 run 0.15 outward from each key side, on both sides at
      // both ends.
      new Line(greyniffs,R(2.45,2.13,wu),R(2.6,2.13,wu));
      new Line(greyniffs,R(-2.45,2.13,wu),R(-2.6,2.13,wu));
      new Line(greyniffs,R(2.45,2.44,wu),R(2.6,2.44,wu));
      new Line(greyniffs,R(-2.45,2.44,wu),R(-2.6,2.44,wu));
      new Line(greyniffs,R(2.45,3.35,wu),R(2.6,3.35,wu));
      new Line(greyniffs,R(-2.45,3.35,wu),R(-2.6,3.35,wu));
      new Line(greyniffs,R(2.45,4.23,wu),R(2.6,4.23,wu));
      new Line(greyniffs,R(-2.45,4.23,wu),R(-2.6,4.23,wu));
      new Line(greyniffs,R(2.45,-2.13,wd),R(2.6,-2.13,wd));
      new Line(greyniffs,R(-2.45,-2.13,wd),R(-2.6,-2.13,wd));
      new Line(greyniffs,R(2.45,-2.44,wd),R(2.6,-2.44,wd));
      new Line(greyniffs,R(-2.45,-2.44,wd),R(-2.6,-2.44,wd));
      new Line(greyniffs,R(2.45,-3.35,wd),R(2.6,-3.35,wd));
      new Line(greyniffs,R(-2.45,-3.35,wd),R(-2.6,-3.35,wd));
      new Line(greyniffs,R(2.45,-4.23,wd),R(2.6,-4.23,wd));
      new Line(greyniffs,R(-2.45,-4.23,wd),R(-2.6,-4.23,wd));
      // z takes the values 24, 48, …, 144, giving six 12-degree dashes on each free-throw circle;
      // the upper circle's dashes are shifted by 180 degrees.
      for (int z=24;z<156;z=z+24)
       {new Arc(greyniffs,R(0.,5.8,wu),1.83,z+180.,12.);
        new Arc(greyniffs,R(0.,-5.8,wd),1.83,z,12.);};

   new FixedBlackboards(greenkeys,true,true);

   return(ww);}
}
