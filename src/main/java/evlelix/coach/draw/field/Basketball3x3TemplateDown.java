/*
 * Registers and builds a 3x3 basketball half-court template whose key extends from its anchor
 * toward positive depth. factorize adds two factories, one per orientation flag, and each returns
 * a fresh template. build fills in the template's size, colour codes and title, lists the colour
 * choices, then creates grouped polygons, lines, an arc and other shapes placed from one anchor.
 * It returns the border outline, which the fill and outline shapes also use.
 */
package evlelix.coach.draw.field;

public class Basketball3x3TemplateDown extends Template
  {
   static void factorize()
      {
      // Both registrations share the second name and differ only in the portrait or landscape name
      // and the boolean flag.
      TemplateFactory.register(new TemplateFactory(4, "fiba-portrait_3x3dn", "fiba3x3dn",false)
         {
         Template instance() { return new Basketball3x3TemplateDown(); }
         });
      TemplateFactory.register(new TemplateFactory(4, "fiba-landscape_3x3dn", "fiba3x3dn",true)
         {
         Template instance() { return new Basketball3x3TemplateDown(); }
         });
      }
   
   /**
    * & binds before |, so this is (variant & ~0x20000) | 0x80: 0x20005 becomes 0x85.
    */
   int sample(int variant) { return variant & ~0x20000 | 0x80; } 

   VertexCalculator[] build()
      {
      focus   = 30;
      distance = 60;
      font    = 0.8;
      width   = new Dimension(15);
      length  = new Dimension(11);
      main    = 0x330000;
      aux     = 0x040000;
      basic   = 0x360102;               
      sample  = 0x020082;
      title   = "3 × 3";
      previewsize = 0.6;
      // Single-bit codes pick one colour; the codes repeating a bit in both bytes, such as 0x0202,
      // pair that colour with a darker one through diagonal.
      new Choice(variants,1    ,0xffff, color(0xffffff));
      new Choice(variants,2    ,0xffff, color(0xB09A40));
      new Choice(variants,0x0202,0xffff, diagonal(0xB09A40,0x907A20));
      new Choice(variants,4    ,0xffff, color(0xE02020));
      new Choice(variants,0x0404,0xffff, diagonal(0xE02020,0xB00000));
      new Choice(variants,8    ,0xffff, color(0xE000));
      new Choice(variants,0x0808,0xffff, diagonal(0xE000,0xB000));
      new Choice(variants,16,0xffff, color(0x3030FF));
      new Choice(variants,0x1010,0xffff, diagonal(0x3030FF,0xD0));
      
      // border is what build returns and what the fill and outline use; exact is only traced among
      // the marks.
      VertexCalculator[] border = frame(2); 
      VertexCalculator[] exact  = frame();
      
      // Every marking below is placed from L, with depth counted positive away from it.
      VertexCalculator L = F(0.5,0);
      Group   plan  = new Group(this, 0,0xffffff,0xffffff);
              new Group(this,plan , 1,0xB09A40);
              new Group(this,plan , 2,0xE02020);
              new Group(this,plan , 3,0xE000);
              new Group(this,plan , 4,0x3030FF);
              new Polygon(plan,border);
      Group   key   = new Group(this, 9,0xA08A30,0xffffff);
              // These key subgroups reuse the darker shades from the diagonal choices.
              new Group(this,key, 10,0xB00000);
              new Group(this,key, 11,0xB000);
              new Group(this,key, 12,0xD0);
              // Key rectangle spans ±2.45 across and 5.8 deep, 4.9 by 5.8 in all; the marks trace
              // the same four corners.
              new Polygon(key,R(2.45,0,L),R(2.45,5.8,L),R(-2.45,5.8,L),R(-2.45,0,L));
      Group sides   = new Group(this, 20,0x38000000,0xffffff);
      for (VertexCalculator[] vc : sides(2))
              new Polygon(sides,vc);
      
              new Polygon(new Group(this,21,0x0000,0x0000,0.02),border);
        
      Group   marks = new Group(this,16,0xE0E0E0,0x404040,0.1);
              new Polygon(marks,exact);
              new Line(marks,R(2.45,0,L),R(2.45,5.8,L),R(-2.45,5.8,L),R(-2.45,0,L));
              // Arc of radius 1.25 centred 1.375 from the anchor, starting at 0 and sweeping 180
              // degrees.
              new Arc(marks,R(0,1.375,L),1.25,0,180);
              new Line(marks,R(1.25,1.2,L),R(1.25,1.38,L));
              new Line(marks,R(-1.25,1.2,L),R(-1.25,1.38,L));
              new Pear(marks,L,1.75,6.6,6.75,false,true);
      Group   stick = new Group(this,17,0xE0E0E0,0x404040,0.066);
              // Ticks run 0.15 outward from each key side at depths 1.8, 4.0 and 4.9.
              new Line(stick,R(2.45,1.8,L),R(2.6,1.8,L));
              new Line(stick,R(-2.45,1.8,L),R(-2.6,1.8,L));         
              new Line(stick,R(2.45,4.0,L),R(2.6,4.0,L));
              new Line(stick,R(-2.45,4.0,L),R(-2.6,4.0,L));         
              new Line(stick,R(2.45,4.9,L),R(2.6,4.9,L));
              new Line(stick,R(-2.45,4.9,L),R(-2.6,4.9,L));         
      Group   zone  = new Group(this,17,0xE0E0E0,0x404040);         
              // Blocks 0.6 deep, from 2.7 to 3.3, on both outer sides of the key.
              new Polygon(zone,R(-2.45,2.7,L),R(-2.45,3.3,L),R(-2.6,3.3,L),R(-2.6,2.7,L));
              new Polygon(zone,R(2.45,2.7,L),R(2.45,3.3,L),R(2.6,3.3,L),R(2.6,2.7,L));         
      new FixedBlackboards(marks,true,false);

      return border;    
      }
   }
