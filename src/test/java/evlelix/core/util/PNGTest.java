package evlelix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evlelix.core.platform.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The animated PNG writer: acTL announces the frame count and the plays, every frame has its
 * fcTL (size, delay) and the frame and data chunks share one running sequence.
 */
class PNGTest
{
   @Test
   void animationAnnouncesItsFramesAndControlsEachOne() throws Exception
   {
      File file = File.createTempFile( "coretests", ".png" );
      file.deleteOnExit();
      PNG.Animation animation = new PNG.Animation( file, false );
      for ( int i = 1; i <= 3; i++ )
         animation.frame( new Bitmap( 6 + i, 6, 0xff0000 * i ), 100 * i );
      animation.close();
      // Each chunk as its type and, for the animation chunks, their leading numbers.
      StringBuilder chunks = new StringBuilder();
      try ( DataInputStream in = new DataInputStream( new FileInputStream( file ) ) )
      {
         in.skipBytes( 8 );
         while ( in.available() > 0 )
         {
            byte[] data = new byte[in.readInt()], type = new byte[4];
            in.readFully( type );
            in.readFully( data );
            in.skipBytes( 4 );
            DataInputStream d = new DataInputStream( new ByteArrayInputStream( data ) );
            String t = new String( type );
            chunks.append( t );
            if ( t.equals( "acTL" ) )
               chunks.append( d.readInt() + "," + d.readInt() );
            if ( t.equals( "fdAT" ) )
               chunks.append( d.readInt() );
            if ( t.equals( "fcTL" ) )
               chunks.append( d.readInt() + "," + d.readInt() + "x" + d.readInt() + ",+" + d.readInt() + d.readInt() + "," + d.readShort() + "/" + d.readShort() );
            chunks.append( ' ' );
         }
      }
      assertEquals( "IHDR acTL3,1 fcTL0,7x6,+00,100/1000 IDAT fcTL1,7x6,+00,200/1000 fdAT2 fcTL3,7x6,+00,300/1000 fdAT4 IEND ", chunks.toString() );
      assertEquals( 7, ImageIO.read( file ).getWidth() );
   }
}
