/*
 * Pairs a caption string with a value string, set by the constructor.
 */
package evlelix.coach.draw.doc;

public class TalentixText {
    public String caption;
    public String value;

    TalentixText(String hun, String eng) {
        caption = hun;
        value = eng;
    }
}
