/*
 * Edits the four text sections of a photo's description in a dialog. Data holds description,
 * coaching points, variations and errors strings, read from and written to an Atom. open fills the
 * four Notes widgets from a Data object with load(Data). Hiding the dialog with visible(false)
 * copies the widget text back into that same object with save(), then refreshes the manager and
 * marks the plan modified.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.draw.PlanPart;
import evlelix.core.util.Atom;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Notes;

public class PhotoDescriptionEditor extends DescriptionEditorBase
{
	public static class Data
	{
		String description;
		String coachingpoints;
		String variations;
		String errors;

		static final String[] GENDER = { "drawer_exercise_gender_boy", "drawer_exercise_gender_girl", "drawer_exercise_gender_mixed" };
		Data()
		{
			description = "";
			coachingpoints = "";
			variations = "";
			errors = "";
		}
		Data(Atom source)
		{
			load(source);
		}
		/**
		 * A non-blank "notes" value is put in front of the description on its own line, so notes
		 * "Warm up" and description "Run" give "Warm up\nRun"; save writes no "notes" key.
		 */
		public void load(Atom source)
		{
			String notes = source.string("notes");
			description = source.string("description");
			coachingpoints = source.string("coachingpoints");
			variations = source.string("variations");
			errors = source.string("errors");
			if (notes.trim().length() > 0)
				description = notes + "\n" + description;
		}
		public void save(Atom target)
		{
			target.set("description", description);
			target.set("coachingpoints", coachingpoints);
			target.set("variations", variations);
			target.set("errors", errors);
		}
		/**
		 * Sections are added in the order notes, coaching points, errors, variations, not in field
		 * order; talentix() uses the same order.
		 */
		public Doc doc()
		{
			Doc ret = new Doc();
			description(ret, "drawer_exercise_notes", description, "256__leiras", true);
			description(ret, "drawer_exercise_coachingpoints", coachingpoints, "256__kulcspontok", true);
			description(ret, "drawer_exercise_errors", errors, "256__velt hibak", true);
			description(ret, "drawer_exercise_variations", variations, "256__variaciok", true);
			return ret;
		}
		/**
		 * Only the coaching points go into the HTML form.
		 */
		public Doc html()
		{
			Doc ret = new Doc();
			description(ret, "drawer_exercise_coachingpoints", coachingpoints, "256__kulcspontok", true);
			return ret;
		}
		protected void copy(Data source)
		{
			description = source.description;
			coachingpoints = source.coachingpoints;
			variations = source.variations;
			errors = source.errors;
		}
		protected TalentixText[]talentix()
		{
			TalentixText[] ret = new TalentixText[4];
			ret[0] = new TalentixText("drawer_exercise_notes", description);
			ret[1] = new TalentixText("drawer_exercise_coachingpoints", coachingpoints);
			ret[2] = new TalentixText("drawer_exercise_errors", errors);
			ret[3] = new TalentixText("drawer_exercise_variations", variations);
			return ret;
		}
	}
	/**
	 * The Data being edited, held by reference so save() writes into the caller's object; null
	 * until load(Data), and save() does nothing while null.
	 */
	Data data;
	public PhotoDescriptionEditor(PhotoManager manager_)
	{
		super(manager_, "drawer_exercise_photo_dialog", 0, 1, 100);
	}

	Notes description = sheet("drawer_exercise_notes", "256__adatlap", 7, 0).text();
	Notes coachingpoints = sheet("drawer_exercise_coachingpoints", "256__kulcspontok", 7, 0).text();
	Notes errors = sheet("drawer_exercise_errors", "256__velt hibak", 7, 0).text();
	Notes variations = sheet("drawer_exercise_variations", "256__variaciok", 7, 0).text();

	protected void open(PlanPart part, Data data_)
	{
		// Opening is skipped while the dialog is already shown, so an open dialog keeps its
		// current title and Data.
		if (!this.visible())
		{
			title = new Caption(Environment.caption("drawer_exercise_photo_dialog").value() + " - " + part.name);
			load(data_);
			window().open(this);
		}
	}

	@Override
	public void visible(boolean value)
	{
		if (value == false)
		{
			// Saving happens before the superclass hides the dialog, so edits reach the Data
			// before the manager refreshes.
			save();
			if (manager != null)
			{
				manager.refresh();
				// The plan is marked modified only once a Data has been loaded.
				if (data != null)
					manager.drawer.plan().modify();
			}
		}
		super.visible(value);
	}

	protected void load(Data data_)
	{
		data = data_;
		description.value(data.description);
		coachingpoints.value(data.coachingpoints);
		errors.value(data.errors);
		variations.value(data.variations);
	}
	protected void save()
	{
		if (data != null)
		{
			data.description = description.value();
			data.coachingpoints = coachingpoints.value();
			data.errors = errors.value();
			data.variations = variations.value();
		}
	}
	protected static void load(evlelix.core.widget.Number n, int value)
	{
		// Zero clears the widget so it shows empty rather than 0.
		if (value == 0)
			n.clear();
		else
			n.load(value);
	}
}
