/*
 * Provides a button that picks one length from a fixed table of millimetre values through a popup
 * choice list. The constructor builds one list item per table entry and shows the entry nearest
 * the default. Choosing an item updates the caption and passes the millimetre value to the
 * subclass's action(int). Captions are built from the plan's metric setting, and set rebuilds the
 * list when that setting has changed since the last build. Public tables hold the preset sizes for
 * players, gates, ladders, hurdles, step boxes, rings and sticks.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Sprite;

import java.util.ArrayList;

public abstract class LengthButton extends evlelix.core.widget.Button{   // PUBLIC
    public static final int playerHeight[]={1450,1500,1550,1600,1650,1700,1750,1800,1850,1900,1950,2000};   // MM
    public static final double gateWidthMax=7.315;
    public static final double gateFifaWidth=gateWidthMax;
    public static final double gateHeightMax=2.438;
    public static final double gateWidth[]={1.0,2.0,2.5,3.0,5.0,gateFifaWidth};  // METRES
    public static final double gateHeight[]={1.0,1.6,2.0,gateHeightMax}; // METRES
    /**
     * Same length as gateWidth (six entries), one default height per width preset.
     */
    public static final double gateDefaultHeight[]={1.0,1.0,1.6,2.0,2.0,gateHeightMax}; // METRES
    public static final double gateDefaulDepth[]={0.75,0.75,1.0,1.0,1.0,1.5}; // METRES
    public static final int ladderStepBase=500; // MM
    public static final int ladderStep[]={400,ladderStepBase,600};      // MM
    public static final int hurdleHeightBase=450;   // MM
    public static final int hurdleHeight[]={300,hurdleHeightBase,600,750,900};       // MM
    public static final int stepBoxHeightBase=450;   // MM
    public static final int stepBoxHeight[]={300,stepBoxHeightBase,600,750,900};       // MM
    public static final int ringDiameterBase=600;   // MM
    public static final int ringDiameter[]={400,500,ringDiameterBase,700};        // MM
    public static final int stickLengthBase=500;    // MM
    public static final int stickLength[]={400,stickLengthBase,600,700,800};   // MM
    public static final int nimboloLength[]={0,500,1000,1500,2000,2600,3000};       // MM
    
    protected int base;     // MM. Default. 
    /**
     * Choice values in millimetres. The list items, caption indices and nearest-match searches all
     * index this array.
     */
    protected int mm[];     // MM.
    /**
     * Optional and index-aligned with mm. Values are converted to millimetres for display, and a
     * null array or a zero entry shows no second dimension.
     */
    protected double aux[];  // METRES. Second dimension shown after the length.
    protected Choice choice;
    protected Plan plan;    // DATA
    /**
     * Metric setting in force when the list was last built. set compares it to detect a unit
     * change.
     */
    protected boolean metric;    
    protected boolean big;
    
    public LengthButton(Sprite.Context context,Plan plan,int def,int length[],boolean big,String domain){this(context,plan,def,length,null,big,domain);}
    /**
     * build must run before set, because set reads the metric flag and the items that build
     * creates.
     */
    public LengthButton(Sprite.Context context,Plan plan,int def,int length[],double aux[],boolean big,String domain){
        super(context);
        this.mm=length;
        this.aux=aux;
        this.base=def;
        this.plan=plan;
        this.big=big;
        this.choice=new Choice(new PopupContext(this,inch(0.9),inch(1.5)).domain("choice"));
        build();
        set(def);
     }

    private void build(){
        metric=plan.texts().metric();
        ArrayList<Choice.Item> content=new ArrayList<Choice.Item>();
        final int fh=inch(0.33);
        for(int i1=0;i1<mm.length;++i1){
            final int i2=i1;
            // Selecting item i2 shows its caption and hands mm[i2] to the subclass.
            content.add(new Choice.Item(caption(i1)){@Override public void selected(){LengthButton.this.caption(LengthButton.this.caption(i2));LengthButton.this.action(mm[i2]);}@Override public int height(){return fh;}});
        }
        choice.content(content);
    }
    
    protected String caption(int i){
        StringBuffer b=new StringBuffer();
        int len=mm[i];
        // -1 marks "no second dimension". The auxLen>0 tests below skip it.
        int auxLen=(aux==null)?-1:(int)(aux[i]*1000);
        if(metric)
            if(big){        // METRES.DECIMETRES×METRES.DECIMETRES m
                // Remainders in millimetres divided by 100 give one truncated decimal digit. For
                // example, 1600 with aux 2.0 gives "1.6×2 m", and 2000 alone gives "2 m" because a
                // zero digit is omitted.
                int auxLenCM=auxLen%1000;
                int lenCM=len%1000;
                b.append(Integer.toString(len/1000));   // METRES
                if(lenCM/100>0){
                    b.append(".");
                    b.append(Integer.toString(lenCM/100));
                }
                if(auxLen>0){
                    b.append("\u00D7");                     // ACROSS CROSS
                    b.append(Integer.toString(auxLen/1000));
                    if(auxLenCM/100>0){
                        b.append(".");
                        b.append(Integer.toString(auxLenCM/100));
                    }
                }
                b.append(" m");
            }
            else{           // CENTIMETRES×CENTIMETRES cm
                // Truncated to whole centimetres, so 450 becomes "45 cm".
                b.append(Integer.toString(len/10));
                if(auxLen>0){
                    b.append("\u00D7");                     // ACROSS CROSS
                    b.append(Integer.toString(auxLen/10));
                }
                b.append(" cm");
            }
        else{
            final double FOOT=304.8;    // MM
            final double INCH=25.4;    // MM
            double foot=len/FOOT;
            if(big){        //  FEET
                // Rounded to whole feet, so 5000 mm (16.4 ft) shows as 16'.
                b.append(Long.toString(Math.round((len)/FOOT)));
                b.append("'");
                if(auxLen>0){
                    b.append("\u00D7");                     // ACROSS CROSS
                    b.append(Long.toString(Math.round((auxLen)/FOOT)));
                    b.append("'");
                }
            }
            else{           // FEET'INCHES"
                int foot0=(int)Math.floor(foot);
                long inches=Math.round((len-foot0*FOOT)/INCH);
                // For example, 1830 mm gives 5 feet plus 306 mm, about 12.05 inches, which rounds
                // to 12 and is shown as 6'0" rather than 5'12".
                if(inches>=12){     // rounding reached a whole foot
                    foot0++;
                    inches-=12;
                }
                b.append(Integer.toString(foot0));
                b.append("'");
                b.append(Long.toString(inches));
                b.append("\"");
            }
        }
        return b.toString();
    }
    
    /**
     * Returns the index of the entry closest to diff. On a tie the earlier index wins because the
     * comparison is strict, and an empty table gives 0.
     */
    protected int search(int diff){
        int b=0;
        int bd=0;
        for(int i=0;i<mm.length;++i){
            int q=Math.abs(diff-mm[i]);
            if(i==0 || bd>q){
                bd=q;
                b=i;
            }
        }
        return b;
    }
    
    /**
     * Shows the entry nearest x without calling action. For example, 1725 against playerHeight is
     * 25 from both 1700 and 1750, and 1700 is kept.
     */
    public void set(int x){
        int b=0;
        int bd=0;
        for(int i=0;i<mm.length;++i){
            int q=Math.abs(x-mm[i]);
            if(i==0 || bd>q){
                bd=q;
                b=i;
            }
        }
        if(metric!=plan.texts().metric())
            build();
        caption(caption(b));
    }

    public abstract void action(int mm);

    @Override
    public void action(){
        // Only opens the popup. The value reaches action(int) when an item is selected.
        choice.open();
    }
}
