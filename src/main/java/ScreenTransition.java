/*
 * Runs a 16-step reveal effect that paints clipped pieces of a layer's snapshot onto a 320x240
 * area. start stores the layer, picks one of 15 effects at random and resets the step counter.
 * Each paint call draws the pieces for the current step, then calls advance, which counts the step
 * down. The pieces grow, slide or move with 16 - steps, so by steps 0 they cover the whole area,
 * and the paint after that drops the source, which hasSource reports. Callers must call start
 * first and paint only while hasSource is true, since each of the 15 effects reads
 * source.snapshot().
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenTransition
{
	/**
	 * Counts down from 16 to 0, one per paint; most effects size their pieces from 16 - steps,
	 * which runs from 0 to 16.
	 */
	private int steps;
	
	/**
	 * Used by start to choose the effect and by shuffleInto to pick tiles.
	 */
	private Random random = new Random();
	
	/**
	 * Layer whose snapshot is drawn; set by start and cleared by advance once steps is already 0.
	 */
	private Layer source;
	
	/**
	 * Selects the case in paint; start keeps it in 0 to 14.
	 */
	private int transitionType;
	
	private Vector tiles;


	
	public final void start( Layer source )
	{
		this.source = source;
		// set type of transition
		final int random = this.random.nextInt() & 0x7fffffff; 
		// Masking the sign bit makes the value non-negative, so the remainder lands in 0 to 14 and
		// the default case is not chosen.
		this.transitionType = (random % 15);



		this.steps = 16;
	}
	
	public final void paint( Graphics g )
	{
		// Anchor 0x14 is TOP | LEFT in MIDP Graphics, so horizontalOffset and verticalOffset
		// return 0 and every piece is placed from the area's top-left corner.
		switch( this.transitionType )
		{
			// two vertical strips from the left and right edges
			case 0:
			{
				// Each strip ends at half the width: steps 8 gives 320 * 8 >> 5 = 80 and steps 0
				// gives 160, so the two strips meet in the middle.
				final int width = ( 320 * (16 - steps))  >> 5;
				final int x = horizontalOffset( 320, 0x14 );
				final int y = verticalOffset( 240, 0x14 );
			
				final Image ss = this.source.snapshot();
				
				g.setClip(x, y, width, 240);
				g.drawImage( ss, 0, 0, 0x14 );
				
				g.setClip( x + 320 - width, y, width, 240);
				g.drawImage( ss, 0, 0, 0x14 );				
				
				advance();
			}
			break;
			
			// vertical strip growing from the middle
			case 1:
			{
				// Reaches the full 320 at steps 0; at steps 8 the width is 160 and x = 160 - 80 =
				// 80, keeping the strip centred.
				final int width = ( 320 * (16 - steps))  >> 4;
				final int x = horizontalOffset( 320, 0x14 ) + ( 320 >> 1 ) - ( width >> 1 );
				final int y = verticalOffset( 240, 0x14 );
			
				g.setClip( x, y, width, 240);
				
				final Image ss = this.source.snapshot();
				g.drawImage( ss, 0, 0, 0x14 );
				
				advance();
			}
			break;
			
			// two horizontal strips from the top and bottom edges
			case 2:
			{
				// Grows to 120 at steps 0, so the top and bottom strips together fill the 240
				// rows.
				final int height = ( 240 * (16 - steps))  >> 5;
				final int x = horizontalOffset( 320, 0x14 );
				final int y = verticalOffset( 240, 0x14 );
			
				final Image ss = this.source.snapshot();
				
				g.setClip( x, y, 320, height);
				g.drawImage( ss, 0, 0, 0x14 );
				
				g.setClip( x, y + 240 - height, 320, height);
				g.drawImage( ss, 0, 0, 0x14 );
				
				advance();
			}
			break;
			
			// horizontal strip growing from the middle
			case 3:
			{
				final int height = ( 240 * (16 - steps))  >> 4;
				final int x = horizontalOffset( 320, 0x14 );
				// Subtracting half the height keeps the strip centred on row 120 as it grows to
				// 240.
				final int y = verticalOffset( 240, 0x14 ) + ( 240 >> 1 ) - ( height >> 1 );
			
				g.setClip( x, y, 320, height);
				
				final Image ss = this.source.snapshot();
				g.drawImage( ss, 0, 0, 0x14 );
				
				advance();
			}
			break;
			
			// cross growing from the middle
			case 4:
			{
				// Rounded-up 320 * (16 - steps) / 16, e.g. 160 at steps 8; it is both the vertical
				// bar's width and the horizontal bar's height, so at steps 0 the horizontal bar's
				// clip is 320 tall, taller than the 240 rows.
				final int diameter = halveRepeatedly( 320 * (16 - steps), 4 );
				final int x = horizontalOffset( 320, 0x14 );
				final int y = verticalOffset( 240, 0x14 );

				final Image ss = this.source.snapshot();
				
				g.setClip( x + ( 320 >> 1 ) - ( diameter >> 1 ), y, diameter, 240);				
				g.drawImage( ss, 0, 0, 0x14 );
				
				g.setClip( x, y + ( 240 >> 1 ) - ( diameter >> 1 ), 320,  diameter);
				g.drawImage( ss, 0, 0, 0x14 );				
				
				advance();				
			}
			break;
			
			// rectangles growing from the four corners
			case 5:
			{											
				// Each corner rectangle grows to 160 x 120, exactly one quadrant, at steps 0.
				final int width = ( 320 * (16 - steps)) >> 5;
				final int height = ( 240 * (16 - steps)) >> 5;
				final int x = horizontalOffset( 320, 0x14 );
				final int y = verticalOffset( 240, 0x14 );
							
				final Image ss = this.source.snapshot();

				g.setClip( x, y, width, height);				
				g.drawImage( ss, 0, 0, 0x14 );
				
				g.setClip( x, y + 240 - height, width, height);
				g.drawImage( ss, 0, 0, 0x14 );				
				
				g.setClip( x + 320 - width, y, width, height);
				g.drawImage( ss, 0, 0, 0x14 );				
				
				g.setClip( x + 320 - width, y + 240 - height, width, height);
				g.drawImage( ss, 0, 0, 0x14 );				
				
				advance();				
			}
			break;
			
			// grid lines
			case 6:
			{				
				final int sizex = 320;
				final int sizey = 240;
				
				
				// Column pieces widen to 160 and row bands to 120, while nheight shrinks from 120
				// to 0, so the vertical pieces vanish as the horizontal bands take over.
				final int width = halveRepeatedly( (sizex * (16 - steps)), 5 );

				final int height = halveRepeatedly( (sizey * (16 - steps)), 5 );
				final int nheight = halveRepeatedly( (sizey * steps), 5 );
				final int x = horizontalOffset( 320, 0x14 );
				final int y = verticalOffset( 240, 0x14 );
				
				final Image ss = this.source.snapshot();
				
				for ( int i = 1; i < 5; i++ )
				{
					// Bands end at rows 60, 120, 180 and 240 and grow upward; at height 120 they
					// overlap and together cover rows 0 to 239.
					g.setClip( x, y + ( (sizey * i) >> 2 ) - height, sizex, height);
					g.drawImage( ss, 0, 0, 0x14 );			
				}				
				
				for ( int i = 0; i < ( 4 * 4 ); i++ )
				{
					// i walks a 4x4 grid: fx = i / 4 is the column and fy = i % 4 the row, e.g. i
					// = 6 gives column 1, row 2.
					final int fx = ( i >> 2 ); 
					final int fy = ( i & 0x03 ); 
					
					g.setClip( x + ( (sizex * (fx + 1)) >> 2 ) - width, y + fy * ( sizey >> 2 ), width, nheight );
					g.drawImage( ss, 0, 0, 0x14 );			
				}

				advance();
			}
			break;
			
			// 4x4 tiles growing from their top-left corners
			case 7:
			{
				final int sizex = 320;
				final int sizey = 240;
				
				// Each tile grows to a quarter of each side, 80 x 60 at steps 0, so the 16 tiles
				// fill the area.
				final int width = halveRepeatedly( (sizex * (16 - steps)), 6 );
				final int height = halveRepeatedly( (sizey * (16 - steps)), 6 );

				final int x = horizontalOffset( 320, 0x14 );
				final int y = verticalOffset( 240, 0x14 );
				
				final Image ss = this.source.snapshot();
				
				for ( int i = 0; i < ( 4 * 4 ); i++ )
				{
					final int fx = ( i >> 2 ); 
					final int fy = ( i & 0x03 ); 
					g.setClip( x + ( (sizex * fx) >> 2 ), y + ( (sizey * fy) >> 2 ), width, height);
					g.drawImage( ss, 0, 0, 0x14 );			
				}
				
				advance();
			}
			break;
			
			case 8:
			{				
				paintDiagonalWipe(g);
			}
			break;
			
			// frame growing from the borders
			case 9:
			{
				// 320 >> 5 is 10 and 240 >> 5 truncates to 7, so the top and bottom bands reach
				// only 112 rows each; the left and right strips, 160 wide each at steps 0, cover
				// the whole area anyway.
				final int sizex = ( 320 >> 5 ) * (16 - steps);
				final int sizey = ( 240 >> 5 ) * (16 - steps);

				final int x = horizontalOffset( 320, 0x14 );
				final int y = verticalOffset( 240, 0x14 );
				
				final Image ss = this.source.snapshot();

				g.setClip( x , y , 320, sizey );
				g.drawImage( ss, 0, 0, 0x14 );
				
				g.setClip( x , y + 240 - sizey, 320, sizey );
				g.drawImage( ss, 0, 0, 0x14 );				
					
				g.setClip( x , y , sizex, 240 );
				g.drawImage( ss, 0, 0, 0x14 );									
					
				g.setClip( x + 320 - sizex, y , sizex, 240 );
				g.drawImage( ss, 0, 0, 0x14 );				

				advance();
			}
			break;
			
			// two halves sliding in from opposite sides
			case 10:
			{				
				final int x = horizontalOffset( 320, 0x14 );
				final int y = verticalOffset( 240, 0x14 );
				
				final Image ss = this.source.snapshot();
				
				g.setClip( x, y, 320, ( 240 >> 1 ) );
				// (16 - steps) * 320 >> 4 equals 20 * (16 - steps), so the top half is drawn at x
				// = 20 * steps, sliding from 320 to 0, and the bottom half at -20 * steps; at
				// steps 8 they sit at 160 and -160.
				g.drawImage( ss, 320 - ( ( (16 - steps) * 320 ) >> 4 ), 0, 0x14 );
				
				g.setClip( x, y + ( 240 >> 1 ), 320, ( 240 >> 1 ) );
				g.drawImage( ss, ( ( (16 - steps) * 320 ) >> 4 ) - 320, 0, 0x14 );
				
				advance();
			}
			break;
			
			// three bands sliding in from alternating sides
			case 11:
			{											
				final int x = horizontalOffset( 320, 0x14 );
				final int y = verticalOffset( 240, 0x14 );
				
				final Image ss = this.source.snapshot();

				g.setClip( x, y, 320, 240 / 3 );				
				g.drawImage( ss, 320 - ( ( (16 - steps) * 320 ) >> 4 ), 0, 0x14 );
				
				// The middle band gets the rows the two 80-row outer bands leave, here 80, and
				// slides in from the left, opposite them.
				g.setClip( x, y + 240 / 3, 320, 240 - ( ( 240 / 3 ) << 1 ) );
				g.drawImage( ss, ( ( (16 - steps) * 320 ) >> 4 ) - 320, 0, 0x14 );				
				
				g.setClip( x, y + 240 - 240 / 3, 320, 240 / 3 );
				g.drawImage( ss, 320 - ( ( (16 - steps) * 320 ) >> 4 ), 0, 0x14 );		
				
				advance();
			}
			break;
			
			// random tiles of a 16x16 grid
			case 12:
			{
				// Rounded-up sixteenths give 20 x 15 pixel tiles in a 16 x 16 grid.
				final int tileWidth = halveRepeatedly( 320, 4 );
				final int tileHeight = halveRepeatedly( 240, 4 );

				final int x = horizontalOffset( 320, 0x14 );
				final int y = verticalOffset( 240, 0x14 );
				
				final Image ss = this.source.snapshot();
				
				// Each call picks 16 distinct cells out of all 256 afresh, independent of earlier
				// calls.
				final int[] cells = new int[ 16 ];
				final Vector all = new Vector();
				for ( int i = 0; i < 256; i++ )
				{
					all.addElement( new Integer( i ) );
				}
				shuffleInto( cells, all );
				
				for ( int i = 0; i < cells.length; i++ )
				{
					// The high four bits of a cell give its column and the low four its row; cell
					// 53 is column 3, row 5, drawn at (60, 75).
					g.setClip( x + ( cells[ i ] >> 4 ) * tileWidth, y + ( cells[ i ] & 0x0f ) * tileHeight, tileWidth, tileHeight );
					g.drawImage( ss, 0, 0, 0x14 );
				}
				
				advance();
			}
			break;
			
			case 13:
			{
				paintRowWipe(g);
			}
			break;
			
			case 14:
			{
				paintColumnWipe(g);
			}
			break;
			
			default:				
			break;
		}
	}
	
	
	/**
	 * Halves v the given number of times, rounding each odd value up, which for non-negative v
	 * equals ceil(v / 2^iterations); e.g. 5 with 2 iterations goes 5 to 3 to 2.
	 */
	private static int halveRepeatedly( final int v, final int iterations )
	{
		int ret = v;
		 
		for ( int i = 0; i < iterations; i++ )
		{
			if ( ( ret & 1 ) != 0 )
			{
				ret = ( ret >> 1 ) + 1;
			}
			else
			{
				ret >>= 1;
			}
		}
		return ret;
	}
	
	
	/**
	 * Returns the shift that puts the anchor point at x: minus the full width for RIGHT (0x08),
	 * minus half for HCENTER (0x01), else 0.
	 */
	private static int horizontalOffset( final int refWidth, final int anchor )
	{
		int x = 0;
		
		if ( (anchor & 0x08) != 0)
		{
			// right
			x = -refWidth;
		}
		else if ( (anchor & 0x01) != 0)
		{
			// hcenter
			x = -( refWidth >> 1 );
		}
		return x;
	}
	
	/**
	 * BOTTOM (0x20) shifts up by the full height, VCENTER (0x02) by half, any other anchor by 0.
	 */
	private static int verticalOffset( final int refHeight, final int anchor )
	{
		int y = 0;
		
		if ( (anchor & 0x20) != 0)
		{
			// bottom
			y = -refHeight;
		}
		else if ( (anchor & 0x02) != 0)
		{
			// vcenter
			y = -( refHeight >> 1 );
		}
		return y;
	}
	
	/**
	 * With 16 from start, the 17th paint draws the final full frame at steps 0, and this call then
	 * drops the source so hasSource turns false.
	 */
	private void advance()
	{
		if( this.steps > 0 )
		{
			--this.steps;
		}
		else
		{
			this.tiles = null;
			this.source = null;
		}

	}
	
	/**
	 * Moves dst.length randomly chosen elements of v into dst, removing each so no value repeats,
	 * and returns v with the rest; v must hold at least dst.length Integers, or the remainder by
	 * size 0 throws ArithmeticException.
	 */
	private Vector shuffleInto( final int[] dst, Vector v )
	{
		for ( int i = 0; i < dst.length; i++ )
		{
			// Clearing the sign bit keeps the index non-negative before the remainder.
			final int index = (random.nextInt() & 0x7fffffff) % v.size();
			dst[ i ] = ((Integer)v.elementAt( index )).intValue();
			v.removeElementAt( index );
		}
		
		return v;
	}
	
	private void paintDiagonalWipe( Graphics g )
	{
		final int x = horizontalOffset( 320, 0x14 );
		final int y = verticalOffset( 240, 0x14 );
		final Image ss = source.snapshot();
		
		if ( ( 240 >= 320 ) )
		{
			int x_tile = x;
			int y_tile = y + ( steps - 8 ) * ( 240 >> 3 );
			
			if( steps >= 8 )
			{          
				while( x_tile <= x + 320 )
				{
					// stop once the tile can no longer intersect the layer
					if(		  y_tile + x_tile	-	x	>=	y + 240		)
					{
						break;
					}
					
					// tile intersected with the layer
					g.setClip( x_tile, y_tile + x_tile - x, 1, 240 >> 3);
					g.drawImage( ss, 0, 0, 0x14 );
					
					++x_tile;
				}
			}
			else
			{			
				x_tile = x + 320;               
				
				while ( x_tile >= x )
				{
					if(		  y_tile + x_tile	-	x	<=	-y	-	( 240 >> 3 )			)
					{
						break;
					}
					
					// tile intersected with the layer
					g.setClip( x_tile, y_tile + x_tile - x, 1, 240 >> 3);
					g.drawImage( ss, 0, 0, 0x14 );                               
					
					--x_tile;
				}                                       
			}
			
		}
		else
		{
			// Each call draws one 40-pixel-wide band of one-row slices, each shifted right by its
			// row index, so the band runs down-right at 45 degrees; its row-0 offset (steps - 8) *
			// 40 goes from 320 at steps 16 to -320 at steps 0.
			int x_tile = x + ( steps - 8 ) * ( 320 >> 3 );                       
			int y_tile = y;                         
			
			// For offsets of 0 or more, rows are walked downward until a slice would start at or
			// past column 320; at steps 12 the offset is 160 and rows 0 to 159 are drawn, at steps
			// 16 none.
			if( steps >= 8 )
			{                                       
				while( y_tile <= y + 240 )                       
				{
					if(		  x_tile + y_tile	-	y	>=	x + 320	)
					{
						break;
					}
					
					// tile intersected with the layer
					g.setClip( x_tile + y_tile - y, y_tile, 320 >> 3, 1);
					g.drawImage( ss, 0, 0, 0x14 );                            
					
					++y_tile;
				}
			}
			else
			{                       
				// For negative offsets, rows are walked upward from the bottom until a slice would
				// end at or left of column 0; at steps 4 the offset is -160 and rows 240 down to
				// 121 are drawn.
				y_tile = y + 240;               
				
				while ( y_tile >= y )
				{
					if(		  x_tile + y_tile	-	y		<=	-x -  ( 320 >> 3 )			)
					{
						break;
					}
					
					// tile intersected with the layer
					g.setClip( x_tile + y_tile - y, y_tile, 320 >> 3, 1);
					g.drawImage( ss, 0, 0, 0x14 );                            
					
					--y_tile;
				}                                       
			}
		}
		advance();
	}
	
	private void paintRowWipe( Graphics g )
	{
		// * binds before >>, so height reaches 240 * 16 >> 7 = 30 at steps 0; the eight bands end
		// at rows 30, 60, ..., 240, grow upward and then close every gap.
		final int height = 240 * ( 16 - steps) >> 7;

		final int x = horizontalOffset( 320, 0x14 );
		final int y = verticalOffset( 240, 0x14 );
		
		final Image ss = source.snapshot();
		
		for ( int i = 1; i < 9; i++ )
		{
			g.setClip( x, y + ( ( i * ( 240 ) ) >> 3 ) - height, 320, height);
			g.drawImage( ss, 0, 0, 0x14 );
		}
		
		advance();
	}
	
	private void paintColumnWipe( Graphics g )
	{
		// Same scheme with eight columns ending at multiples of 40, each growing leftward to 40
		// pixels at steps 0.
		final int width = 320 * ( 16 - steps) >> 7;

		final int x = horizontalOffset( 320, 0x14 );
		final int y = verticalOffset( 240, 0x14 );
		
		final Image ss = source.snapshot();
		
		for ( int i = 1; i < 9; i++ )
		{
			g.setClip( x + ( ( i * ( 320 ) ) >> 3 ) - width , y, width, 240);
			g.drawImage( ss, 0, 0, 0x14 );
		}
		
		advance();
	}
	
	public final boolean hasSource()
	{
		// True from start until the paint made after steps has reached 0.
		return ( this.source != null );
	}
	
}
