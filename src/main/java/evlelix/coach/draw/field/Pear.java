/*
 * Draws a pear-shaped line. calculate turns the centre, offset, cut and radius into a list of
 * vertices: one end point, an arc of PARTS+1 points, then the other end point. The two draw
 * methods and build render that list as a polygon or as an open line, depending on closed, so
 * calculate has to run before they get real geometry.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;

/**
 * hruskovita ciara: dva koncove body a medzi nimi oblucik kruznice
 */

public class Pear extends Stripe
{
 private static final int PARTS=32;     // kolko segmentov sa vklada na opisanie oblucika\krivky
 VertexCalculator center;               // stred hrusky
 double offset;                         // vzdialenost stredu kruhu od stredu hrusky na y-suradnici
 double cut;                            // polovicna sirka zakoncenia na x-ovej osi
 double radius;
 boolean reversed;                      // otoci hrusku
 boolean closed;                        // polygon alebo priamka
 Vertex[] vertices;

 Pear(Group core,VertexCalculator c,double o,double n,double r,boolean rv,boolean cl)
  {super(core);
   center=c;
   offset=o;
   cut=n;
   radius=r;
   reversed=rv;
   closed=cl;
   vertices=new Vertex[2];
   // Until calculate runs, both slots hold the same default Vertex.
   vertices[0]=vertices[1]=new Vertex();}

 void calculate(double halfw,double halfh,boolean transposed)
  {ArrayList buffer=new ArrayList();
   // If cut is larger than radius, asin returns NaN; with 6.7 and 7.24, alfa ≈ 1.183 rad.
   double alfa=Math.asin(cut/radius);
   double rw=reversed?-1:1;
   double fovw=rw*offset;
   Vertex p1=Template.R(0.,fovw,center).vertex(halfw,halfh,transposed);
   Vertex p2=Template.R(rw*cut,0.,center).vertex(halfw,halfh,transposed);
   Vertex p3=Template
             .R(-rw*cut,0.,center).vertex(halfw,halfh,transposed);
   buffer.add(p2);
   // The base angle is 0, π, 3π/2 or π/2 depending on transposed and reversed, and π/2-alfa is
   // added so the arc sweeps 2·alfa; with neither flag set, theta runs from ≈0.388 to ≈2.753 rad.
   double theta=(transposed?reversed?Math.PI/2:3*Math.PI/2:reversed?Math.PI:0)+(Math.PI/2-alfa);
   double dtheta=2*alfa/PARTS;
   for (int zz=0;zz<=PARTS;zz++)
    {buffer.add(new Vertex(p1.x+radius*Math.cos(theta),p1.y+radius*Math.sin(theta)));
     theta=theta+dtheta;}
   buffer.add(p3);
   vertices=(Vertex[])buffer.toArray(new Vertex[buffer.size()]);}

 void draw(Canvas canvas,double ax,double ay,double bx,double by,int mode)
  {double[] x=new double[vertices.length];
   double[] y=new double[vertices.length];
   for (int zz=0;zz<vertices.length;zz++)
    {Vertex w=transform(vertices[zz],ax,ay,bx,by);
     x[zz]=w.x;
     y[zz]=w.y;}
   if (closed)
    canvas.polygon(x,y);
   else
    canvas.line(x,y);}

 void draw(Draw draw,int mode)
  {if (closed)
    draw.polygon(vertices);
   else
    draw.line(vertices);}

 /**
  * Closed paths pass aux and true; open ones pass -1 and false.
  */
 void build(Model3D model,int height,double level,int aux)
  {if (closed)
    model.floor(new Model3D.Path(vertices,height,level,aux,true));
   else
    model.floor(new Model3D.Path(vertices,height,level,-1,false));}
}
