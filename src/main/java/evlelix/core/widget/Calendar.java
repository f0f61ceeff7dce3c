package evlelix.core.widget;

/**
 * Date input of the older editors: a CalendarX for a date without time.
 */
public class Calendar extends CalendarX
{
    public Calendar(Context context)
    {
        // false: the popup sets only the date, with no hour or minute.
        super(context, false);
    }
}
