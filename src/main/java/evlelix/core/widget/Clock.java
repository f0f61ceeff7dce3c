package evlelix.core.widget;

/**
 * Date and time input of the older editors: a CalendarX whose popup also sets the hour and minute.
 */
public class Clock extends CalendarX
{
    public Clock(Context context)
    {
        // true: the popup also sets the hour and minute.
        super(context, true);
    }
}
