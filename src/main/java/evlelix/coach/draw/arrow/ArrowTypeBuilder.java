/*
 * Abstract popup grid for building an arrow type out of three packed bytes, one per part, using
 * icon buttons. The constructor lays out rows of ArrowPartButton, each bound to one byte and one
 * code, plus an apply button that shows the current combination. Pressing a part button replaces
 * only its byte through set(int,int), which passes the full value to the subclass's set(int) and
 * refreshes the apply icon. Pressing apply passes the value again and closes the popup. open()
 * sets the value before showing the popup, and which buttons exist depends on Sport checks read
 * once at construction.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

public abstract class ArrowTypeBuilder extends Grid {

	
	/**
	 * Packed arrow type: bits 0-7, 8-15 and 16-23 each hold one part code. set(int,int) edits one
	 * byte, while open() replaces the whole value.
	 */
	protected int type;
	protected Button apply;
	
    private static double ICONSIZE=0.4;
    private static int    space=2;
    
    private static boolean extendedLines(){
    	return Sport.instance().match(34);
    }
    
    private static int panelHeight(){
    	// Height is three icon rows, or four when extendedLines() holds, plus four gaps of space.
    	// For example, with three rows it is inch(1.2)+8.
    	return inch(ICONSIZE*(extendedLines()?4:3))+4*space;
    }
    
    private static int[] rows(){
    	if (extendedLines()){
            return array(space,-1,space,-1,space,-1,space,-1,space);
    	}
        // Without the extended setting the fifth and sixth entries are zero, so the third icon row
        // gets no height.
        return array(space,-1,space,-1,0,0,space,-1,space);

    }
	
	public class ArrowPartButton extends Button{

		int type;
		int mask;
		
		// each part occupies one byte of the combined arrow type
		public ArrowPartButton(Context context,int t,int i){
			super(context,new Button.Single(new ArrowIcon(t,i)));
			// Example: t=5, i=1 gives type 0x500 and mask 0xFF00, so pressing the button changes
			// only bits 8-15.
			this.type = t<<(i*8);
			this.mask = 255<<(i*8);
		}
		
		@Override
		public void action() {
			set(type,mask);
		}
	}

    public ArrowTypeBuilder(Sprite parent) {
    	super(new PopupContext(parent, inch(ICONSIZE*7)+3*space,panelHeight()).domain("popup"), 
    			array(space,-3,space,-1,-1,-1,-1,-1,0,space), rows());
    	visible(false);
    	type    = 0;
    	this.apply = new Button(grid(1,1,1,7),new Button.Single(new ArrowIcon(type))){
    		@Override
    		public void action() {
				set(type);
		    	close();
    			
    		}
    	};

    	// Row 1 sets byte 1 with codes 0, 2, 1 or 6, 5 and 4, all KnobAbstraction codes. The
    	// arrow_longstick setting swaps 1 for 6.
    	new ArrowPartButton(cell(3,1),0,1);
    	new ArrowPartButton(cell(4,1),2,1);
    	if (Sport.instance().bool("arrow_longstick")){
    		new ArrowPartButton(cell(5,1),6,1);
    	} else {
    		new ArrowPartButton(cell(5,1),1,1);
    	}
    	new ArrowPartButton(cell(6,1),5,1);
    	new ArrowPartButton(cell(7,1),4,1);
        
    	// Rows 3 and 5 set byte 0, and row 5 gets extra codes only when the Sport checks below
    	// match.
    	new ArrowPartButton(cell(3,3),0,0);
    	new ArrowPartButton(cell(4,3),1,0);
    	new ArrowPartButton(cell(5,3),2,0);
    	new ArrowPartButton(cell(6,3),3,0);

    	if (Sport.instance().match(2)){
    		new ArrowPartButton(cell(3,5),7,0);
    		new ArrowPartButton(cell(4,5),8,0);
    	}
    	
        if (Sport.instance().match(32)){
        	new ArrowPartButton(cell(7,3),13,0);
      		new ArrowPartButton(cell(3,5),9,0);
    		new ArrowPartButton(cell(4,5),10,0);
    		new ArrowPartButton(cell(5,5),11,0);
    		new ArrowPartButton(cell(6,5),12,0);
    
    	}

    	// Row 7 sets byte 2, where arrow_longstick offers LONGSTICK (8) in place of DOUBLESTICK
    	// (6).
    	new ArrowPartButton(cell(3,7),0,2);
    	new ArrowPartButton(cell(4,7),2,2);
    	new ArrowPartButton(cell(5,7),3,2);
    	if (Sport.instance().bool("arrow_longstick")){
    		new ArrowPartButton(cell(6,7),8,2);
    	} else {
    		new ArrowPartButton(cell(6,7),6,2);
    	}
    }

	@Override
	public void draw(Canvas canvas,int width,int height) {
		Skin s = context.skin();
		canvas.color(s.frame());
		canvas.box(0,0,width,height);
		// A shading value of -1 leaves only the frame box drawn. Otherwise a second box inset by 1
		// on each side covers it.
		if (s.shading()!=-1){
			canvas.color(s.shading());
			canvas.box(1,1,width-2,height-2);
		}
	}
    
	private void set(int t,int mask){
		// Clearing the part's byte and then ORing in the masked code leaves bits outside that byte
		// untouched. For example, type 0x010203 with t=0x500 and mask 0xFF00 becomes 0x010503.
		this.type &= ~mask;
		this.type |= (t & mask);
		set(type);
		this.apply.icon(new ArrowIcon(type));
	}
	
	/**
	 * Receives the new full value on every part press and again on apply.
	 */
	abstract public void set(int type);
	

	protected void refresh(){
    	apply.icon(new ArrowIcon(type));
	}
	
	public void close(){
		window().close(this);
	}
	
    /**
     * type is assigned before refresh() so that the apply icon shows the value being opened rather
     * than the previous one.
     */
    public void open(Sprite parent,int type){
    	this.type = type;
    	context.move(this,parent);
    	window().open(this);
        refresh();
    }

    public void open(int type){
    	this.type = type;
    	context.move(this);
    	window().open(this);
        refresh();
    }

    @Override
	public boolean escape() {
		close();
		return true;
	}
    


}
