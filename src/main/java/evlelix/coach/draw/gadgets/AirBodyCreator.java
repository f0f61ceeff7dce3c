/*
 * On a right click, an AirBody is added at the snapped mouse point, titled either empty or, when
 * plan.increment() is on, with the lowest number from 1 to 39 not already used as an AirBody
 * title. Dragging pans the view and cancel releases the group. Unless plan.serie() is set, any
 * click ends the tool.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

import java.util.List;

public class AirBodyCreator extends ChoiceTool
{
	private Plan plan ;
	private Group group;

	public AirBodyCreator(Plan plan, Group group)
	{
		super(0xFFFFFFF);
		this.plan = plan ;
		this.group = group;
	}
	
	@Override
	public void cancel()
	{
		group.release();
	}
	
	@Override
	public void drag(Vertex delta)
	{
		draw.view().pan(delta);
		invalidate();
	}

	@Override
	public boolean click(Vertex position, boolean right, boolean alt)
	{
		Snap snap = model.snap(position,draw,null,null);
		
		if(right)
		{
			String title = "";
			
			if(plan.increment())
			{
				List<Sketch> items = plan.set().model().items();
				
				// bit n set when the number n is already used as a title
				long usedNumbers = 1L ;
				
				for(Sketch item : items)
				{
					if(item instanceof AirBody)
					{
						AirBody airbody = (AirBody)item ;
						
						try
						{
							int number = Integer.parseInt(airbody.title());
							if(number>0 && number<40) usedNumbers|=(1L << number) ;
						}
						catch(Exception ex)
						{
							
						}
					}
				}
				
				for(int i=1;i<40;i++) if((usedNumbers&(1L << i))==0)
				{
					title = Integer.toString(i);
					break;
				}

			}
		
		    model.add(plan.last(new AirBody(plan,snap.mouse(),title)));
			model.invalidate();
		}
	
        // This also runs after a left click, which adds nothing.
        if(!plan.serie()) plan.tool(null);
		
		return true ;	
	}
}
