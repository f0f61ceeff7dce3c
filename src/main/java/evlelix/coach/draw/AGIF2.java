package evlelix.coach.draw;

import evlelix.core.platform.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/** GIF89a writer */
public class AGIF2
{
	int width,height;
	int background;
	int threads;
	boolean loop;
	FileOutputStream output;
	ArrayList<Block> blocks;


	public
		AGIF2(
			final String path,
			final boolean loop)
		throws IOException
	{
		this(new File(path),loop);
	}


	public
		AGIF2(
			final File file,
			final boolean loop)
		throws IOException
	{
		this.output=new FileOutputStream(file);
		this.loop=loop;
		this.blocks=new ArrayList<>();
		this.threads=Runtime.getRuntime().availableProcessors();
	}


	public void background(final int color) { this.background=color; }


	public void frame(final Bitmap image)
		throws IOException
		{ frame(image,40); }


	public void frame(
			final Bitmap image,
			final int milis)
		throws IOException
	{
		if(!image.valid()) { return; }

		// Only the first frame fixes the size and writes the header; the size is set here before
		// any worker starts.
		final boolean first=(width==0);
		if(first) { width=(int)image.width(); height=(int)image.height(); }
		final Block block=new Block();

		// Queues this block before its worker starts and blocks while the number of queued blocks,
		// this one included, exceeds the thread count, so output keeps frame order.
		this.flush(block);

		final Thread thread=new Thread() {

			@Override
			public void run()
			{
				try
				{
					ByteArrayOutputStream stream=new ByteArrayOutputStream();

					//check frame size:
					if((width!=image.width())
					||(height!=image.height()))
					{
						synchronized(blocks) { block.data=new byte[0]; }
						return;
					}

					final Indexer indexer=new Indexer(image.pixels());

					//Header:
					if(first)
					{
						stream.write("GIF89a".getBytes());
						writeShort(stream,width);
						writeShort(stream,height);
						// Global table present, 8-bit colour resolution, 256-entry table
						// (2^(7+1)); it carries the first frame's palette.
						stream.write(0b11110111); //8bit palette
						stream.write(0); //background index
						stream.write(0); //pixel aspect ratio
						stream.write(indexer.palette); //U:768 bytes
						if(loop)
						{
							stream.write(0x21);
							stream.write(0xFF);
							stream.write(11);
							stream.write("NETSCAPE2.0".getBytes());
							stream.write(3);
							stream.write(1);
							// A loop count of zero means repeat forever.
							writeShort(stream,0); //Loop until forever
							stream.write(0);
						}
					}

					//Frame:
					final int time=milis/10;
					stream.write(0x21);
					stream.write(0xF9);
					stream.write(4);
					stream.write(0); //flags
					writeShort(stream,time); //centisecondes
					stream.write(0); //Tansparent color index
					stream.write(0); //block terminator

					stream.write(0x2C); //separator
					writeShort(stream,0);
					writeShort(stream,0);
					writeShort(stream,width);
					writeShort(stream,height); //U:14 bytes

					// The first frame uses the global table; later frames carry their own
					// 256-entry local palette.
					if(first) {
						stream.write(0); } //no local color table flags
					else
					{
						stream.write(0b10000111); //local color table 256 pcs.
						stream.write(indexer.palette); //U:768 bytes
					}

					stream.write(8); //LZW compression depth

					new LZW(stream).encode(indexer.colors);
					stream.flush();

					// The lock publishes the finished bytes to the thread running flush, which
					// reads data under the same lock.
					synchronized(blocks) { block.data=stream.toByteArray(); }

					stream.close();
				}
				catch(final Exception e)
				{
					// On failure the block finishes with no bytes, so the frame is skipped.
					synchronized(blocks) { block.data=new byte[0]; }
				}
			} //method
		}; //Thread

		thread.setPriority(3);
		thread.start();
	}


	public void close()
		throws IOException
	{
		flush(null);
		// The trailer byte is written only if at least one frame was started.
		if(width>0) { output.write(0x3B); }
		this.output.close();
	}


	private void flush(Block block)
		throws IOException
	{
		// With a null block, as from close, the loop waits until every queued block is written;
		// otherwise only until at most threads blocks remain, the new one included.
		final int limit=(block==null)?1:threads+1;
		while(true)
		{
			synchronized(blocks)
			{
				if(block!=null) { blocks.add(block); block=null; }
				while((blocks.size()>0)
				&&(blocks.get(0).done()))
				{
					// Only the front run of finished blocks is written, so a finished later frame
					// waits for earlier ones.
					output.write(blocks.remove(0).data);
				}

				if(blocks.size()<limit) { return; }
			} //synch

			try { Thread.sleep(40); } catch(final InterruptedException e) {}
		}
	}


	private void writeShort(
			final OutputStream stream,
			final int x)
		throws IOException
	{
		// GIF integers are little-endian: 300 gives 0x2C then 0x01.
		stream.write((x)&0xFF);
		stream.write((x>>8)&0xFF);
	}




	/**
	 * GIF variable-width LZW: codes 0-255 are literal bytes, 256 clears the dictionary, 257 ends
	 * the data, and widths grow from 9 to 12 bits.
	 */
	private class LZW
	{
		static final int CODES=4096; //Max 12 bit


		OutputStream stream; //output stream
		int[] head; //head
		int[] length; //string length
		byte[] tail; //tail data
		byte[] block; //output block data
		int items; //count of current dictionary items
		int bits; //count of current max used bits
		int treshold; //count for raise bitcount
		int flow; //buffered bitstream
		int flowlength; //count of buffered bits
		int pointer; //block fill state


		LZW(final OutputStream stream)
		{
			this.stream=stream;
			this.head=new int[CODES];
			this.tail=new byte[CODES];
			this.length=new int[CODES];
			this.block=new byte[256];

			// Entries 256 and 257 get values too, but encode skips them as matches.
			for(int i=0;i<258;i++) //Fundamentals
				{ head[i]=-1; tail[i]=(byte)(i&0xFF); length[i]=1; }
		}


		void init()
			throws IOException
		{
			block(256); //Clear Code
			items=258; //Fundamentals + End Code + Clear Code
			bits=9;
			treshold=1<<bits;
		}


		void block(int code)
			throws IOException
		{
			//Put code to bit stream
			flow|=code<<flowlength; flowlength+=bits;

			//Divide on bytes:
			while(flowlength>7)
			{
				block[pointer++]=(byte)(flow&0xFF);
				flow>>=8; flowlength-=8;

				//Put block to output stream and init again:
				if(pointer==254)
				{
					stream.write(pointer); stream.write(block,0,pointer); pointer=0;
				}
			}
		}


		/** Generates LZW compressed data */
		void encode(final byte[] data)
			throws IOException
		{
			//Init:
			flowlength=0; flow=0; pointer=0; bits=9; init();

			//Itterate all bytes:
			int pos=0;
			while(pos<data.length)
			{
				int top=-1; //No match yet

				//Itterate candidates:
				for(int i=items-1;i>=0;i--)
				{
					if((i==256) //Clear code
					||(i==257) //End code
					||((data.length-pos)<length[i])) { continue; } //Too long string

					//Match string:
					int p=i,k;
					// Each entry is checked from its last byte back through head links toward its
					// first.
					for(k=length[i]-1;(k>=0)&&(tail[p]==data[pos+k]);k--) { p=head[p]; }
					if(k<0) { top=i; break; }
				}

				//Coded element found
				if(top>=0)
				{
					block(top); //Write out code

					//Add to dictionary with new extended data:
					if((pos+length[top])<data.length)
					{
						// Once 4096 codes are used, a clear code is sent and the dictionary
						// restarts at 258 with 9-bit codes.
						if(items==CODES) { init(); } //Reset
						else
						{
							head[items]=top; //Reference to former head
							tail[items]=data[pos+length[top]]; //New tail from next
							length[items]=length[top]+1; //One extra data byte
							items++;
							// Width grows when items passes 2^bits, e.g. moving to 10 bits once
							// item 513 is added.
							if(treshold<items) //Add one bit
							{
								bits++; treshold=1<<bits;
							}
						}
					}

					pos+=length[top];
				}
				else { return; } //Unexpected element
			} //value iteration

			block(257); //write out end code

			//Write out extra bits, if any:
			if(flowlength>0) { block[pointer++]=(byte)(flow&0xFF); }

			//Write out final block:
			if(pointer>0) { stream.write(pointer); stream.write(block,0,pointer); }

			//Close stream
			stream.write(0);
		}
	}




	/**
	 * Median-cut style quantizer: splits clusters by per-channel mean, cycling blue, red, green,
	 * into at most 2^8 areas.
	 */
	private class Indexer
	{

		static final int DEPTH=9; //bit plane depth


		int[] pixels; //RGB input data
		byte[] palette; //palette entries
		byte[] colors; //pixel color indexes
		ArrayList<Area> areas; //color rectangles 3D
		int[] clusters; //Clustered data


		Indexer(int[] pixels)
		{
			this.pixels=pixels;
			this.areas=new ArrayList<Area>();
			this.clusters=new int[pixels.length];

			//solve transparence:
			byte[] transparents=new byte[512];
			for(int i=pixels.length-1;i>=0;i--)
			{
				// Pixels with alpha below 96 become zero, so they join black when clustered; note
				// this overwrites the caller's pixel array.
				if(((pixels[i]>>24)&0xFF)<96) { pixels[i]=0; } //transparent black
			}

			//Do iteration:
			divide(pixels.length,0,0,0x00FFFFFF,8,0,0);

			//Make palette:
			palette=new byte[768];
			colors=new byte[pixels.length];
			for(int i=0;i<areas.size();i++)
			{
				Area area=areas.get(i);

				palette[i*3]=(byte)((area.color>>16)&0xFF);
				palette[i*3+1]=(byte)((area.color>>8)&0xFF);
				palette[i*3+2]=(byte)(area.color&0xFF);

				transparents[area.id]=(byte)(i&0xFF);
			}

			//Convert pixels:
			for(int i=0;i<clusters.length;i++) { colors[i]=transparents[clusters[i]]; }
		}


		void divide(
				final int pixelcount,
				final int cluster,
				final int lowrgb,
				final int highrgb,
				int channel,
				int depth,
				int iteration)
		{
			if((depth<DEPTH)&&(iteration<8))
			{
				// A cluster id gains bit depth for the low half, so ids stay below 512 and fit the
				// lookup table.
				int id=cluster|(1<<(depth));

				int filter=0xFF<<channel,needed=0;
				int average=0,secondadd=1<<channel;

				//Calc average:
				int sum=0;
				for(int i=pixels.length-1;i>=0;i--)
				{
					if(clusters[i]!=cluster) { continue; }
					sum+=(pixels[i]>>channel)&0xFF;
				}

				// A pixel is moved to the new id when its channel is at or below the mean.
				average=(sum/pixelcount)<<channel;
				secondadd+=average;

				for(int i=pixels.length-1;i>=0;i--)
				{
					if(clusters[i]!=cluster) { continue; } //other cluster
					if((pixels[i]&filter)>average) { continue; } //too high

					clusters[i]=id; needed++; //move pixel to new area
				}

				//Continue iteration deeper:
				channel=(channel==0)?16:(channel-8);
				depth++;

				// A split that moves none or all pixels costs no iteration; the same cluster just
				// moves on to the next channel.
				if((needed==0)||(needed==pixelcount))
				{
					divide(pixelcount,(needed==0)?cluster:id,lowrgb,highrgb,channel,depth,iteration);
				}
				else
				{
					iteration++;
					divide(needed,id,lowrgb,(highrgb&~filter)|average,channel,depth,iteration);
					divide(pixelcount-needed,cluster,
						(lowrgb&~filter)|secondadd,highrgb,channel,depth,iteration);
				}
			}
			else //Depth limit has reached:
			{
				double R=0.0,G=0.0,B=0.0;
				for(int i=pixels.length-1;i>=0;i--)
				{
					if(clusters[i]!=cluster) { continue; }
					int color=pixels[i];
					R+=(color>>16)&0xFF; G+=(color>>8)&0xFF; B+=(color)&0xFF;
				}

				// An area's colour is the mean of its pixels; at most 256 areas arise because at
				// most 8 real splits happen on any path.
				areas.add(new Area(cluster,
					(((int)(R/pixelcount))<<16)
					|(((int)(G/pixelcount))<<8)
					|((int)(B/pixelcount))
				));
			}
		}
	}




	private class Block
	{
		byte[] data;

		/**
		 * A block is finished once its bytes are set; a failed frame finishes with no bytes.
		 */
		boolean done() { if(data!=null) { return true; } return false; }
	}




	private static class Area
	{
		int id,color;

		Area(int id,int color) { this.id=id; this.color=color; }
	}
}
