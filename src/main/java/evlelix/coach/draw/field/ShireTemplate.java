/*
 * Describes a field template whose width and length are three-value Dimensions. build sets the
 * view values and three sets of Choices, then creates the coloured floor, two stripe groups,
 * side-middle marks, the outline and the corner marks, and returns the frame(2.) vertices. cross
 * supplies the pattern box for the Choice that sets both stripe bits. factorize registers nothing,
 * and sample returns index unchanged.
 */
package evlelix.coach.draw.field;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class ShireTemplate extends Template
{
 static void factorize()
  {};

 int sample(int index)
  {return(index);}

 VertexCalculator[] build()
  {// Popis hriska
   width=new Dimension(50.,500.,100.);
   length=new Dimension(50.,500.,100.);
   background=0x7000;
   main=0;
   aux=256;
   basic=770;

   sample=514;
   playersize=5.;
   title="50 - 500 m";

   // Mask 255 covers the five plain colour bits, 1 to 16.
   new Choice(variants,1,255,color(0xffffff));
   new Choice(variants,2,255,color(0x40c040));
   new Choice(variants,4,255,color(0x50e050));
   new Choice(variants,8,255,color(0x90ee90));
   new Choice(variants,16,255,color(0xd0b060));
   // Mask 1536 is 512 + 1024, so these two Choices share one field; this box is inset by w/10 on
   // each side, so w 50 gives a 40-wide box at offset 5.
   new Choice(variants,512,1536,new evlelix.core.widget.skin.Box()
    {public void draw(Canvas canvas,double x,double y,double w,double h)
      {canvas.color(0xe0e0e0);
       double margin=(w/10);
       canvas.box(x+margin,y+margin,w-2*margin,h-2*margin);}});
   new Choice(variants,1024,1536,new evlelix.core.widget.skin.Box()
    {public void draw(Canvas canvas,double x,double y,double w,double h)
      {canvas.solid(0xe0e0e0);
       // Four corner dots are inset by w/5 and sized w/15: w 30 gives inset 6 and size 2.
       double margin=(w/5);
       double razor=(w/15);
       canvas.circle(x+margin,y+margin,razor);
       canvas.circle(x+margin,y+h-margin,razor);
       canvas.circle(x+w-margin,y+h-margin,razor);
       canvas.circle(x+w-margin,y+margin,razor);}});

   // Mask 12288 is 4096 + 8192; the values 0, 4096, 8192 and 12288 pick plain, horizontal,
   // vertical or cross, and the last sets both bits.
   new Choice(variants,0,12288,color(0x40c040));
   new Choice(variants,4096,12288,horizontal(0x40c040,0x40000000));
   new Choice(variants,8192,12288,vertical(0x40c040,0x40000000));
   new Choice(variants,12288,12288,cross(0x40c040,0x40000000));

   // 0. okraj
   VertexCalculator[] ww=frame(2.);
   VertexCalculator[] ww2=frame();
   VertexCalculator wu =F(0.5,0.),
                    wd =F(0.5,1.),
                    wl =F(0.0,0.5),
                    wr =F(1.0,0.5);
   Group keyflabel=new Group(this,0,0xffffff,0xffffff);
   new Group(this,keyflabel,1,0x40c040);
   new Group(this,keyflabel,2,0x50e050);
   new Group(this,keyflabel,3,0x90ee90);
   new Group(this,keyflabel,4,0xd0b060);
   new Polygon(keyflabel,ww);

   // 0, pruhy
   Group stripe1=new Group(this,12,0x18000000,0x18000000);
   new HorizontalZebra(stripe1,F(0.,0.),F(1.,1.));
   Group stripe2=new Group(this,13,0x18000000,0x18000000);
   new VerticalZebra(stripe2,F(0.,0.),F(1.,1.));

   // 0, vztazne ciary
   double inset=0.2;
   Group greenkeys=new Group(this,8,0xf0f0f0,0x404040,0.15);
   // Each mark is inset long (0.2) and sits at the middle of one side.
   new Line(greenkeys,R(inset,0.,wl),wl);
   new Line(greenkeys,R(-inset,0.,wr),wr);
   new Line(greenkeys,R(0.,-inset,wd),wd);
   new Line(greenkeys,R(0.,inset,wu),wu);

   Group fameysrc=new Group(this,9,0xf0f0f0,0x404040,0.15);
   new Polygon(fameysrc,ww2);

   // rohove znacky
   Group limeysrc=new Group(this,10,0xf0f0f0,0x404040,0.15);
   double arrowInset=.4;
   // Each ww2 corner gets a two-segment mark through the corner, 0.4 along each axis; the offset
   // signs change with the index to follow that corner.
   new Line(limeysrc,R(arrowInset,0.,ww2[0]),ww2[0],R(0,arrowInset,ww2[0]));
   new Line(limeysrc,R(-arrowInset,0.,ww2[1]),ww2[1],R(0,arrowInset,ww2[1]));
   new Line(limeysrc,R(-arrowInset,0.,ww2[2]),ww2[2],R(0,-arrowInset,ww2[2]));
   new Line(limeysrc,R(arrowInset,0.,ww2[3]),ww2[3],R(0,-arrowInset,ww2[3]));

   return(ww);}

 protected Box cross(final int zero,final int minus)
  {return new Box()
    {public void draw(Canvas canvas,double x,double y,double w,double h)
      {canvas.solid(zero);
       canvas.box(x,y,w,h);
       canvas.solid(minus);
       canvas.box(x,y+h/2,w,h/2);
       canvas.box(x+w/2,y,w/2,h);
       }};}
}
