/*
 * Shows a side panel listing the document's items (description, drawing parts and photos) for the
 * drawer, with print, slideshow and attach buttons in a header and a scrollable PhotoList below.
 * The selected item gets floating buttons, and some of them open confirmation panels before
 * acting. A background XThread polls the model's modification counter and recaptures the current
 * part's thumbnail and its photos when the counter advances. The items list, selection, scroll
 * offset and measured heights are shared between the UI and that thread, and are guarded by
 * synchronizing on this manager. refresh() rebuilds the items, and draw() remeasures them when the
 * width changes. shutdown() stops the thread by setting nextVersion negative.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.draw.ConfirmPanel;
import evlelix.coach.draw.Drawer;
import evlelix.coach.draw.LabelButton;
import evlelix.coach.draw.PhotoMask;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.doc.ListItem.FloatingButton;
import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.Utilities;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.platform.Utility;
import evlelix.core.print.Part;
import evlelix.core.print.Space;
import evlelix.core.text.Metrics;
import evlelix.core.text.Wrap;
import evlelix.core.util.Formatter;
import evlelix.core.util.XThread;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Scroller;
import evlelix.core.widget.skin.Skin;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The column layout reserves a strip of HANDLE_WIDTH at the right edge. draw() paints a grip in
 * that strip, and grab()/drag() use it to resize the panel through the drawer.
 */
public class PhotoManager extends Grid
   {
   /**
    * Size in inches, converted by inch() in size().
    */
   protected static final double BUTTON_IMAGE_SIZE = 0.4;
   /**
    * Width in inches of the resize grip at the right edge. grab() only starts a resize within this
    * distance of the edge, and draw() uses half of it as its drawing unit.
    */
   protected static final double HANDLE_WIDTH = 0.14;

   /**
    * Milliseconds between polls of the model's modification counter. An interrupt from visible()
    * or shutdown() cuts the wait short.
    */
   protected static final int CAPTURE_VERSION_SLEEP = 3000;
   /**
    * These pauses surround each photo capture. After each one the thread checks for a newer
    * version and can abandon the pass early.
    */
   protected static final int CAPTURE_ITEM_SLEEP_BEFORE = 250;
   protected static final int CAPTURE_ITEM_SLEEP_AFTER = 250;
   protected static final int CAPTURE_ITEM_SLEEP_END = 400;

   protected PhotoSet photos;
   protected Drawer drawer;

   /**
    * Vertical scroll in pixels, zero or negative. The clamping code keeps it between (visible
    * space - total) and 0, so the content never scrolls past either end.
    */
   protected int offset;
   /**
    * Index into items, or -1 when nothing is selected.
    */
   protected int selected;
   /**
    * List width the items were last measured at. Setting it to -1 makes the next draw() remeasure.
    */
   protected int measured;
   /**
    * Sum of item heights from the last measure(). It is used as the scrollable content height.
    */
   protected int total;
   protected int modifications;

   /**
    * Rebuilt by refresh() from photos.items(). The capture thread reads it under the same lock.
    */
   protected List<ListItem> items;

   protected Font normal;
   protected Font big;
   protected Font bold;

   protected CloudConnection cloud;
   public PhotoList list;
   protected Grid header;
   protected PhotoDescriptionEditor photoDescEditor;

   protected Bitmap attachmentIndicator;

   /**
    * Shown over the selected item when that item reports buttons(). PhotoList.click hit-tests them
    * in list order.
    */
   protected List<FloatingButton> buttons;

   protected XThread thread;
   /**
    * Set to the panel width in grab(). drag() then adds each horizontal movement to it, so it
    * tracks the dragged edge position.
    */
   protected int grabx;
   /**
    * nextVersion holds the latest counter value read by the thread, and -1 is the shutdown signal.
    * lastVersion is the counter value already captured, and refresh() resets it to 0 to force a
    * recapture.
    */
   protected volatile int lastVersion;
   protected volatile int nextVersion;

   /**
    * Both strings are built by loaded() and used by printHeader().
    */
   protected String authorString;
   protected String modifyString;

   protected Caption organisation;
   protected Caption development;

   /**
    * True only while a press that started inside the grip strip is active.
    */
   protected boolean grabbed;
   protected boolean econoMode;
   /**
    * Time in milliseconds of the last refresh(). It decides whether the next refresh remeasures
    * every item.
    */
   protected long lastrescale;

   /**
    * Confirmation panels opened by floating buttons. Their yes() runs the actual action.
    */
   private ConfirmPanel eraser;
   private ConfirmPanel changer;
   private ConfirmPanel attacher;



   /**
    * PhotoManager
    */
   public PhotoManager(final Context context, final Drawer drawer, PhotoSet photos, CloudConnection cloud)
      {
      // The middle column stretches and the last-but-one column is the grip. The header goes in
      // cell (1,1) and the list in cell (1,2).
      super(context, Grid.array(0, -1, inch(HANDLE_WIDTH), 2), Grid.array(0, inch(0.5), -1, 2));

      this.cloud = cloud;

      grabx = 0;
      grabbed = false;
      this.organisation = Environment.caption("drawer_exercise_organisation");
      this.development = Environment.caption("drawer_exercise_development");

      // With false this only reads the preference. Passing true would also regenerate every
      // capture.
      setEconoMode(false);

      Skin skin = context.skin();
      Font font = skin.font();

      this.normal = font;
      // The list font is 90% of the skin font; for example, a skin size of 20 gives 18. The bold
      // and big fonts are derived from this reduced size.
      this.normal = new Font(this.normal, (int) (this.normal.size() * 0.9));
      this.big = new Font(this.normal, this.normal.size() * 3 / 3);
      this.bold = new Font(Font.bold(), this.normal.size());

      this.photos = photos;
      this.drawer = drawer;

      this.offset = 0;
      this.selected = -1;
      this.modifications = -1;
      this.nextVersion = 0;
      this.lastVersion = 0;

      this.list = new PhotoList(this.cell(1, 2));

      this.modifyString = "";
      this.authorString = "";

      this.attachmentIndicator = new Bitmap("image/print_screen_red.png", 0.35);
      this.photoDescEditor = new PhotoDescriptionEditor(this);

      // header
      int height = inch(0.48);
      // Only the sixth row of the header has height, so the label buttons placed in row 5, columns
      // 1 to 3, are the visible content.
      int wheight = inch(0.60);
      int indent = inch(0.02);

      this.header = new Grid(this.cell(1, 1), Grid.array(indent, wheight, wheight, wheight, wheight, wheight, -1, indent), Grid.array(0, 0, 0, 0, 0, height, indent));

      new LabelButton( this.header.cell(1, 5), "image/print.png", "drawer_lp_print" )
         {
         public void action()
            {
            PhotoManager.this.menuPrint( this.window() );
            }
         };

      new LabelButton( this.header.cell(2, 5), "image/slideshow.png", "drawer_lp_slideshow" )
         {
         public void action()
            {
            PhotoManager.this.menuHTML();
            }
         };

      new LabelButton( this.header.cell(3, 5), "image/image_add_2.png", "drawer_lp_attach_photo" )
         {
         public void action()
            {
            PhotoManager.this.menuAttachPhoto( null );
            }
         };

      // Gives each floating button a consecutive index in the order added: 0 for the percent
      // button, through 7 for the delete button.
      int button = 0;

      // Buttons
      this.buttons = new ArrayList<FloatingButton>();

      this.buttons.add( new FloatingButton(button++, null, "drawer_lp_percent" )
       {
       public void action()
          {
          PhotoManager.this.menuStepPercent();
          }
       } );

       this.buttons.add( new FloatingButton(button++, "image/show_message.png", "drawer_lp_photo_description" )
       {
       public void action()
          {
          PhotoManager.this.list.openEditor();
          }
       } );

      this.buttons.add( new FloatingButton(button++, "image/up.png", "drawer_lp_goup" )
         {
         public void action()
            {
            PhotoManager.this.menuGoUp();
            }

         // Moving up is offered only when the previous item is also a photo of the same part and
         // scene, so a photo can only be reordered inside its own group.
         public boolean visible()
            {
            if (PhotoManager.this.selected > 0)
               {
               ListItem up = PhotoManager.this.items.get( PhotoManager.this.selected );

               ListItem item = PhotoManager.this.items.get( PhotoManager.this.selected - 1 );

               if (up instanceof PhotoItem && item instanceof PhotoItem)
                  {
                  PhotoItem p1 = (PhotoItem) up;
                  PhotoItem p2 = (PhotoItem) item;

                  if (p1.photo.part == p2.photo.part && p1.photo.aspect.scene == p2.photo.aspect.scene)
                     {
                     return true;
                     }
                  }
               }

            return false;
            }
         } );

      this.buttons.add( new FloatingButton(button++, "image/down.png", "drawer_lp_godown" )
         {
         public void action()
            {
            PhotoManager.this.menuGoDown();
            }

         // This is the mirror of the up button. It needs a next item that is a photo in the same
         // part and scene as the selected one.
         public boolean visible()
            {
            if (PhotoManager.this.selected < PhotoManager.this.items.size() - 1)
               {
               ListItem down = PhotoManager.this.items.get( PhotoManager.this.selected );

               ListItem item = PhotoManager.this.items.get( PhotoManager.this.selected + 1 );

               if (down instanceof PhotoItem && item instanceof PhotoItem)
                  {
                  PhotoItem p1 = (PhotoItem) down;
                  PhotoItem p2 = (PhotoItem) item;

                  if (p1.photo.part == p2.photo.part && p1.photo.aspect.scene == p2.photo.aspect.scene)
                     {
                     return true;
                     }
                  }
               }

            return false;
            }
         } );

      this.buttons.add( new FloatingButton(button++, "image/image_download_2.png", "drawer_lp_save_photo" )
         {
         public void action()
            {
            PhotoManager.this.menuSavePhoto();
            }

         // Saving is offered only for a photo that belongs to the part and scene currently open in
         // the drawer.
         public boolean visible()
            {
            if (PhotoManager.this.selected >= 0)
               {
               if (PhotoManager.this.items.get( PhotoManager.this.selected ) instanceof PhotoItem)
                  {
                  PhotoItem p1 = (PhotoItem) PhotoManager.this.items.get( PhotoManager.this.selected );

                  if (p1.photo.part == PhotoManager.this.drawer.part() && p1.photo.aspect.scene == PhotoManager.this.drawer.scene())
                     {
                     return true;
                     }
                  }
               }

            return false;
            }
         } );

      this.buttons.add( new FloatingButton(button++, "image/image_add_2.png", "drawer_lp_attach_photo" )
         {
         public void action()
            {
            PhotoManager.this.attacher.open();
            }

         // Same condition as the save button: the selected photo must belong to the drawer's
         // current part and scene.
         public boolean visible()
            {
            if (PhotoManager.this.selected >= 0)
               {
               if (PhotoManager.this.items.get( PhotoManager.this.selected ) instanceof PhotoItem)
                  {
                  PhotoItem p1 = (PhotoItem) PhotoManager.this.items.get( PhotoManager.this.selected );

                  if (p1.photo.part == PhotoManager.this.drawer.part() && p1.photo.aspect.scene == PhotoManager.this.drawer.scene())
                     {
                     return true;
                     }
                  }
               }

            return false;
            }
         } );

      this.buttons.add( new FloatingButton(button++, "image/viewport_change.png", "drawer_lp_update_photo" )
         {
         public void action()
            {
            PhotoManager.this.changer.open();
            }

         // Same condition as the save button, so the drawer can update the photo from its current
         // view.
         public boolean visible()
            {
            if (PhotoManager.this.selected >= 0)
               {
               if (PhotoManager.this.items.get( PhotoManager.this.selected ) instanceof PhotoItem)
                  {
                  PhotoItem p1 = (PhotoItem) PhotoManager.this.items.get( PhotoManager.this.selected );

                  if (p1.photo.part == PhotoManager.this.drawer.part() && p1.photo.aspect.scene == PhotoManager.this.drawer.scene())
                     {
                     return true;
                     }
                  }
               }

            return false;
            }
         } );

      this.buttons.add( new FloatingButton(button++, "image/delete.png", "drawer_lp_delete" )
         {
         public void action()
            {
            PhotoManager.this.eraser.open();
            }
         } );

      this.eraser = new ConfirmPanel(context, "drawer_pm_delete_photo" )
         {
         public void yes()
            {
            PhotoManager.this.menuDeletePhoto();
            }
         };

      // The selection is checked again on confirmation because it can change while the panel is
      // open. The drawer only changes the photo if it still matches the open part and scene.
      this.changer = new ConfirmPanel(context, "drawer_pm_update_photo" )
         {
         public void yes()
            {
            if (PhotoManager.this.selected >= 0)
               {
               if (PhotoManager.this.items.get( PhotoManager.this.selected ) instanceof PhotoItem)
                  {
                  PhotoItem p1 = (PhotoItem) PhotoManager.this.items.get( PhotoManager.this.selected );

                  if (p1.photo.part == PhotoManager.this.drawer.part() && p1.photo.aspect.scene == PhotoManager.this.drawer.scene())
                     {
                     PhotoManager.this.drawer.changePhoto(p1);
                     }
                  }
               }
            }
         };

      // On confirmation the selected photo is replaced by an image picked from a file, through
      // menuAttachPhoto.
      this.attacher = new ConfirmPanel(context, "drawer_pm_update_photo" )
         {
         public void yes()
            {
            if (PhotoManager.this.selected >= 0)
               {
               if (PhotoManager.this.items.get( PhotoManager.this.selected ) instanceof PhotoItem)
                  {
                  PhotoItem p1 = (PhotoItem) PhotoManager.this.items.get( PhotoManager.this.selected );
                  PhotoManager.this.menuAttachPhoto(p1);
                  }
               }
            }
         };

      // Thread
      this.thread = new XThread()
         {
         public void run()
            {
            // The loop ends once shutdown() sets nextVersion negative.
            while (PhotoManager.this.nextVersion >= 0)
               {
               // wait for next modification and read data.
               try
                  {
                  sleep(CAPTURE_VERSION_SLEEP);
                  }
               catch (InterruptedException e)
                  {
                  // An interrupt skips straight to reading the counter. visible() relies on this
                  // to trigger a check at once.
                  continue;
                  }

               // The counter is read outside the lock, so shutdown() and refresh() are not held up
               // by the model.
               int act = PhotoManager.this.drawer.plan().set().model().modifications();
               int size = 0;

               synchronized (PhotoManager.this)
                  {
                  // Checked again under the lock because shutdown() may have run during the sleep.
                  if (PhotoManager.this.nextVersion >= 0)
                     {
                     PhotoManager.this.nextVersion = act;

                     // Work starts only when the counter has passed the last captured value. For
                     // example, lastVersion 5 and act 7 triggers a capture, while act 5 does
                     // nothing. items is null until the first refresh().
                     if (PhotoManager.this.lastVersion < PhotoManager.this.nextVersion && PhotoManager.this.items != null)
                        {
                        size = PhotoManager.this.items.size();

                        PhotoManager.this.lastVersion = PhotoManager.this.nextVersion;

                        // capture current part thumbnail
                        int part = PhotoManager.this.drawer.part();

                        // The current part's thumbnail is captured at 800, while still holding the
                        // lock, when the part index is in range.
                        if (part >= 0 && part < PhotoManager.this.drawer.parts())
                           {
                           Thumbnail thumbnail = PhotoManager.this.drawer.part(part).data.thumbnail;
                           thumbnail.bitmap = PhotoManager.this.drawer.capture(thumbnail, 800);
                           }
                        }
                     }
                  }

               // The per-photo pass runs outside the main lock and takes the lock briefly for each
               // item.
               if (size > 0)
                  {
                  for (int i = 0; i < size; i++)
                     {
                     // stop on shutdown
                     if (PhotoManager.this.nextVersion < 0)
                        {
                        break;
                        }

                     Photo photo = null;

                     synchronized (PhotoManager.this)
                        {
                        // A newer version arrived, so this pass stops and the next loop starts a
                        // fresh one.
                        if (PhotoManager.this.lastVersion < PhotoManager.this.nextVersion)
                           {
                           break;
                           }

                        // The size is read again because refresh() may have replaced the list. An
                        // index past the end simply yields no photo.
                        size = PhotoManager.this.items.size();

                        if (i < size)
                           {
                           photo = PhotoManager.this.items.get(i).photo();
                           }
                        }

                     // Only photos with a nonzero aspect type in the drawer's current part are
                     // recaptured. Items without a photo are skipped.
                     if (photo != null && photo.aspect.type != 0 && photo.part == PhotoManager.this.drawer.part())
                        {
                           try
                           {
                           sleep(CAPTURE_ITEM_SLEEP_BEFORE);
                           if (PhotoManager.this.lastVersion < PhotoManager.this.nextVersion)
                              {
                              break;
                              }
                           }
                        catch (InterruptedException e)
                           {
                           continue;
                           }

                        PhotoManager.this.drawer.capture(photo);

                           try
                           {
                           sleep(CAPTURE_ITEM_SLEEP_AFTER);
                           if (PhotoManager.this.lastVersion < PhotoManager.this.nextVersion)
                              {
                              break;
                              }
                           }
                        catch (InterruptedException e)
                           {
                           continue;
                           }

                        // Repaint after each capture so the new image appears while the pass
                        // continues.
                        PhotoManager.this.invalidate();
                        }
                     }

                     try
                        {
                        // A final pause, then one more repaint. This also runs when the pass ended
                        // early.
                        sleep(CAPTURE_ITEM_SLEEP_END);
                        }
                     catch (InterruptedException e)
                        {
                        // nothing here
                        }

                     PhotoManager.this.invalidate();
                  }
               }
            }
         };

      this.thread.start();

      // Lets the drawer sync its selection state with the newly built list.
      drawer.setPhotoListSelection();
      }



   /**
    * generateAll
    */
   public void generateAll(final int part, boolean save_active_model)
      {
      // regenerate all thumbnails
      if (this.items != null)
         {
         // The lock keeps items stable and keeps the capture thread out while part models are
         // switched.
         synchronized (this)
            {
            Plan plan = this.drawer.plan();
            int active_part = 0;

            // The active model is saved first so its edits survive loading other parts, and its
            // part is restored at the end. Without saving, active_part stays 0 and part 0 is
            // loaded last.
            if (save_active_model)
               {
               plan.saveActiveModel();
               active_part = plan.part();
               }

            // Each part from the given index to the last is loaded in turn, and only the items
            // belonging to that part are captured. Drawing items get their thumbnail at 800, and
            // the others get their photo.
            for (int p = part; p < this.drawer.parts(); p++)
               {
               plan.loadPartModel(p);

               for (int i = 0; i < this.items.size(); i++)
                  {
                  ListItem saf = this.items.get(i);

                  if (saf instanceof DrawDocItem)
                     {
                     DrawDocItem dd = (DrawDocItem) saf;

                     if (dd.part == p)
                        {
                        Thumbnail thumbnail = dd.thumbnail();
                        thumbnail.bitmap = this.drawer.capture(thumbnail, 800);
                        }
                     }
                  else
                     {
                     Photo photo = this.items.get(i).photo();

                     if (photo != null && photo.part == p)
                        {
                        this.drawer.capture(photo);
                        }
                     }
                  }
               }

            plan.loadPartModel(active_part);
            }
         }

      this.invalidate();
      }



   // sizes
   public static int size()
      {
      // Pixel size of the button images.
      return inch(BUTTON_IMAGE_SIZE);
      }



   public void grab(Vector vector)
      {
      PhotoManager.this.grabx = this.width();
      // For example, width 300 with a 14-pixel handle starts a resize only when x is above 286.
      PhotoManager.this.grabbed = (vector.x > PhotoManager.this.grabx - inch(PhotoManager.HANDLE_WIDTH));
      }



   public void drag(Vector vector)
      {
      if (PhotoManager.this.grabbed)
         {
         // Adds the horizontal movement to the tracked edge and asks the drawer to resize the
         // manager to that width.
         PhotoManager.this.grabx = (int) (PhotoManager.this.grabx + vector.x);
         PhotoManager.this.drawer.resizeManager(PhotoManager.this.grabx);
         }
      }



   public boolean econoMode()
      {
      return this.econoMode;
      }



   public void drop(Vector vector)
      {
      this.release();
      }



   // release
   public void release()
      {
      if (this.grabbed)
         {
         // Clamps the offset to the range from (height - 2 - total) up to 0. For example, height
         // 502 and total 800 give a lower bound of -300. When the content is shorter than the
         // space, the bound is positive and the second check sets the offset to 0.
         if (PhotoManager.this.offset < PhotoManager.this.height() - 2 - PhotoManager.this.total)
            {
            PhotoManager.this.offset = PhotoManager.this.height() - 2 - PhotoManager.this.total;
            }

         if (PhotoManager.this.offset > 0)
            {
            PhotoManager.this.offset = 0;
            }

         // The width changed, so the selection is scrolled into view and every item is remeasured
         // and repainted.
         PhotoManager.this.list.showActive();

         this.grabbed = false;

         PhotoManager.this.list.measure(true);
         PhotoManager.this.list.invalidate();
         }
      }



   public void jumpOver()
      {
      if (this.selected >= 0)
         {
         // Clears the selection and repaints only when something was selected.
         this.selected = -1;
         this.list.invalidate();
         }
      }



   public boolean click(final Vector vector, final Click click)
      {
      if (click == Click.DOUBLE)
         {
         // A double click outside the list asks the drawer to resize the manager to 0. If that
         // returns true, the selected item is scrolled back into view.
         if (PhotoManager.this.drawer.resizeManager(0))
            {
            this.list.showActive();
            }
         }

      return true;
      }



   public void loaded(String author, long created, long modified, boolean local)
      {
      // Builds a line from a prefix mark and the author, adds the creation year when created is
      // positive, and adds a trailing mark for documents that are not local.
      StringBuilder builder = new StringBuilder();

      builder.append("\u00A9 ");
      builder.append(author);

      if (created > 0)
         {
         builder.append(", ");
         builder.append(Formatter.year(created));
         }

      if (!local)
         {
         builder.append(" \u2692");
         }

      this.authorString = builder.toString();

      // A positive modified time gives the formatted date. When the cloud user is not the author,
      // that user's name is put in front. With modified 0 the cloud is not consulted, which lets
      // erase() run with cloud set to null.
      if (modified > 0)
         {
         this.modifyString = Formatter.date(modified);

         if (!author.equals(this.cloud.author().name))
            {
            this.modifyString = this.cloud.author().name + ", " + this.modifyString;
            }
         }
      else
         {
         this.modifyString = "";
         }
      }



   // printHeader
   public List<Part> printHeader(Canvas canvas, int width, int inch, final int part)
      {
      // The bold font is set on the canvas before wrapping, so Wrap measures the title at the size
      // it will print.
      canvas.bold(0.24 * inch);
      Wrap wrap = new Wrap( new Metrics.Device(canvas) );

      String[] lines;

      // A negative part prints the whole document's name, and any other value prints that part's
      // name. Either is wrapped to 85% of the width.
      if (part < 0)
         {
         lines = wrap.column( this.drawer.photos().description().name, (int)(width * 0.85), false );
         }
      else
         {
         lines = wrap.column( this.drawer.part(part).name, (int)(width * 0.85), false );
         }

      List<Part> parts = new ArrayList<Part>();

      // Each wrapped title line becomes a bold centred part. A spacer follows, then the author
      // line, then the last-modified line only when loaded() produced one, then a closing spacer.
      for (String line : lines)
         {
         parts.add( new PairPart( line, 0.24, true, true ) );
         }

      parts.add( new Space(0.20) );

      parts.add( new PairPart( this.authorString, "", 0.15 ) );

      if (this.modifyString.length() > 0)
         {
         parts.add( new PairPart( Environment.caption("drawer_exercise_last_modified").value() + ": " + this.modifyString, "", 0.15 ) );
         }

      parts.add( new Space(0.20) );

      return parts;
      }



   // erase
   public void erase()
      {
      // Closes the description editor first, then empties the list. It expects items to be
      // non-null.
      this.cancel();
      this.items.clear();

      // Resets the header strings for a new local document created now, with no modification time.
      this.loaded( this.cloud == null ? "" : this.cloud.author().name, System.currentTimeMillis(), 0, true );
      }



   // shutdown
   public void shutdown()
      {
      super.shutdown();

      synchronized (this)
         {
         // Set under the lock so the thread's locked checks see it. The interrupt ends any sleep
         // at once so the loop can exit.
         this.nextVersion = -1;

         if (this.thread != null)
            {
            this.thread.interrupt();
            }
         }
      }



   // visible
   public void visible(boolean visible)
      {
      super.visible(visible);

      // Waking the thread when the panel appears makes any pending recapture happen without the
      // full poll delay.
      if (visible && this.thread != null)
         {
         this.thread.interrupt();
         }
      }



   // refresh
   public void refresh()
      {
      synchronized (this)
         {
         long now = System.currentTimeMillis();
         // The previous list is passed back to photos.items(), and -1 is passed as its third
         // argument.
         this.items = photos.items(this.items, this.drawer.plan(), -1);
         // Setting measured to -1 makes the next draw() remeasure at the current width.
         this.measured = -1;
         // Every item is remeasured only when more than 20 seconds have passed since the last
         // refresh. For example, refreshes at t and t+5s do a full measure first and a partial one
         // second.
         this.list.measure(this.lastrescale + 20000 < now);
         this.lastrescale = now;
         // Resetting lastVersion makes the thread recapture at its next poll whenever the model
         // counter is above 0.
         this.lastVersion = 0;

         // A selection past the new end is pulled back by showActive(). Otherwise a repaint is
         // enough.
         if (this.selected >= this.items.size())
            {
            this.list.showActive();
            }
         else
            {
            this.list.invalidate();
            }
         }
      }



   /**
    * Draws the items stacked from the shared offset and turns pointer, wheel and scroller input
    * into selection and scroll changes.
    */
   public class PhotoList extends Panel
      {
      protected Scroller scroller;

      // PhotoList
      public PhotoList(Context context)
         {
         super(context);

         this.scroller = new Scroller(this, Scroller.Type.VERTICAL, context.skin().search("scroll"))
            {
            public void move(int dx, int dy)
               {
               // dy is subtracted from the offset and the result is clamped to the content. When
               // clamping leaves the offset unchanged, the scroller is stopped because it has hit
               // an end.
               int space = PhotoList.this.height() - 2;
               int offset = PhotoManager.this.offset - dy;

               if (offset < space - PhotoManager.this.total)
                  {
                  offset = space - PhotoManager.this.total;
                  }

               if (offset > 0)
                  {
                  offset = 0;
                  }

               if (offset == PhotoManager.this.offset)
                  {
                  PhotoList.this.scroller.stop();
                  }
               else
                  {
                  PhotoManager.this.offset = offset;
                  PhotoList.this.invalidate();
                  }
               }

            public void scroll(double position)
               {
               // A negative size means the content overflows the panel. position is scaled across
               // it; for example, height 400, total 1000 and position 0.5 give offset -300. When
               // the content fits, the offset is left alone.
               int size = PhotoList.this.height() - PhotoManager.this.total;

               if (size < 0)
                  {
                  int offset = (int) (size * position);

                  if (offset < size)
                     {
                     offset = size;
                     }

                  if (offset > 0)
                     {
                     offset = 0;
                     }

                  if (offset != PhotoManager.this.offset)
                     {
                     PhotoManager.this.offset = offset;
                     PhotoList.this.invalidate();
                     }
                  }
               }
            };
         }

      public boolean subpixels()
         {
         return false;
         }

      // setActive
      public void setActive(Photo photo)
         {
         // Items are measured first so showActive() works with current heights.
         this.measure(false);

         if (photo != null)
            {
            // The item is found by photo identity, then selected and scrolled into view.
            for (int i = 0; i < items.size(); i++)
               {
               if (items.get(i).photo() == photo)
                  {
                  selected = i;
                  showActive();
                  }
               }

            drawer.setPhotoListSelection();
            }
         }



      // grab
      public void grab(Vector vector)
         {
         this.scroller.grab(vector, 0, 0, 0);
         }



      // drag
      public void drag(Vector vector)
         {
         this.scroller.drag(vector, 0, 0);
         }



      // drop
      public void drop(Vector vector)
         {
         this.scroller.drop();
         }



      // roll
      public void roll(Vector vector, int rotation)
         {
         int space = this.height() - 2;
         // Each wheel notch scrolls one fifth of the visible space in the direction of rotation's
         // sign. For example, space 500 moves 100 pixels.
         int offset = PhotoManager.this.offset - (rotation < 0 ? -space : space) / 5;

         if (offset < space - PhotoManager.this.total)
            {
            offset = space - PhotoManager.this.total;
            }

         if (offset > 0)
            {
            offset = 0;
            }

         if (offset != PhotoManager.this.offset)
            {
            PhotoManager.this.offset = offset;
            this.scroller.moving();
            this.invalidate();
            }
         }



      protected void showActive()
         {
         // With no selection nothing is scrolled, but the list is still repainted.
         if (PhotoManager.this.selected >= 0)
            {
            int count = PhotoManager.this.items.size();

            // A selection past the end is clamped to the last item. In an empty list it becomes 0
            // and the scroll resets.
            if (PhotoManager.this.selected >= count)
               {
               if (count > 0)
                  {
                  PhotoManager.this.selected = count - 1;
                  }
               else
                  {
                  PhotoManager.this.selected = 0;
                  PhotoManager.this.offset = 0;
                  }
               }

            int start = 0;
            int space = this.height() - 2;

            // Walks the cumulative item heights to find the selected item's top (start) and bottom
            // (finis).
            for (int i = 0; i < PhotoManager.this.items.size(); i++)
               {
               int finis = start + PhotoManager.this.items.get(i).height;

               if (i == PhotoManager.this.selected)
                  {
                  // First the item's top is brought into view, then its bottom. For example, space
                  // 400 with the item at 600 to 700 and offset 0 gives offset -300. The offset is
                  // then clamped to the content range.
                  if (start + PhotoManager.this.offset < 0)
                     {
                     PhotoManager.this.offset = -start;
                     }

                  if (finis + PhotoManager.this.offset > space)
                     {
                     PhotoManager.this.offset = space - finis;
                     }

                  if (PhotoManager.this.offset + PhotoManager.this.total < space)
                     {
                     PhotoManager.this.offset = space - PhotoManager.this.total;
                     }

                  if (PhotoManager.this.offset > 0)
                     {
                     PhotoManager.this.offset = 0;
                     }

                  break;
                  }

               start = finis;
               }
            }

         this.invalidate();
         }



      // click
      public boolean click(Vector vector, Click click)
         {
         // If escape() closed the description editor, the click is used up by that and nothing
         // else happens.
         if (!PhotoManager.this.escape() && PhotoManager.this.items != null)
            {
            int start = PhotoManager.this.offset;
            ListItem item = null;
            int find = -1;

            // Hit-tests rows from the current offset. After the loop, start is the top of the hit
            // item.
            for (int i = 0; i < PhotoManager.this.items.size(); i++)
               {
               ListItem list = PhotoManager.this.items.get(i);
               int finis = start + list.height;

               if (vector.y >= start && vector.y < finis)
                  {
                  find = i;
                  item = list;
                  break;
                  }

               start = finis;
               }

            // A click on a different row selects it and moves the plan to that item's part, scene
            // and type. A click below the last row gives -1, which clears the selection.
            if (find != PhotoManager.this.selected)
               {
               PhotoManager.this.selected = find;

               if (item != null)
                  {
                  PhotoManager.this.drawer.plan().jumpPart(item.part(), item.scene(), item.type());
                  PhotoManager.this.drawer.refresh();
                  }

               PhotoManager.this.drawer.setPhotoListSelection();

               return true;
               }

            // A second click on the selected row first tries the floating buttons relative to the
            // row's top. A double click that hits no button opens the editor that matches the item
            // type.
            if (PhotoManager.this.selected >= 0 && item != null)
               {
               boolean processed = false;

               if (item.buttons())
                  {
                  for (FloatingButton button : PhotoManager.this.buttons)
                     {
                     if (button.hit(0, start, vector))
                        {
                        processed = true;
                        button.action();
                        break;
                        }
                     }
                  }

               if (!processed && click == Click.DOUBLE)
                  {
                  if (item instanceof DocItem)
                     {
                     PhotoManager.this.drawer.description();

                     return true;
                     }
                  else if (item instanceof DrawDocItem)
                     {
                     PhotoManager.this.drawer.host2d().openDrawDwscriptor( PhotoManager.this.drawer.plan(), item.part() );
                     return true;
                     }
                  else if (item instanceof PhotoItem)
                     {
                     // Photos with a negative part use part 0's editor context.
                     PhotoManager.this.photoDescEditor.open( PhotoManager.this.drawer.part( item.part() < 0 ? 0 : item.part() ), ((PhotoItem)item).photo().description );
                     }

                  return true;
                  }
               }
            }

         return true;
         }



      // openEditor
      public void openEditor()
         {
         // Opens the same editor a double click would, by item type, and only when the selection
         // is a valid index.
         if (PhotoManager.this.selected >= 0 && PhotoManager.this.selected < PhotoManager.this.items.size())
            {
            ListItem item = PhotoManager.this.items.get(PhotoManager.this.selected);

            if (item instanceof DocItem)
               {
               PhotoManager.this.drawer.description();
               }
            else if (item instanceof DrawDocItem)
               {
               PhotoManager.this.drawer.host2d().openDrawDwscriptor( PhotoManager.this.drawer.plan(), item.part() );
               }
            else if (item instanceof PhotoItem)
               {
               PhotoManager.this.photoDescEditor.open( PhotoManager.this.drawer.part( item.part() < 0 ? 0 : item.part() ), ((PhotoItem)item).photo().description );
               }
            }
         }



      protected void measure(boolean all_items)
         {
         synchronized (PhotoManager.this)
            {
            // The current width is recorded so draw() can tell when a remeasure is needed.
            PhotoManager.this.measured = PhotoList.this.width();

            // A 1x1 bitmap supplies a canvas only for text measurement, and it is dropped
            // afterwards.
            Bitmap drawing = new Bitmap(1, 1);
            Canvas canvas = drawing.canvas();
            canvas.font(normal);

            PhotoManager.this.total = 0;

            if (PhotoManager.this.items != null)
               {
               for (ListItem item : PhotoManager.this.items)
                  {
                  // Each item gets the running total as its top and the width twice, and returns
                  // its height. That height is added to total.
                  PhotoManager.this.total += item.measure(canvas, PhotoManager.this.normal, PhotoManager.this.bold, PhotoManager.this.total, PhotoManager.this.measured, PhotoManager.this.measured, all_items);
                  }
               }

            canvas.drop();
            }
         }



      // draw
      public void draw(Canvas canvas, final int width, final int height)
         {
         synchronized (PhotoManager.this)
            {
            Skin skin = this.context.skin();
            canvas.color(skin.foreground());

            // Items are remeasured only when the panel width differs from the last measurement.
            if (PhotoManager.this.measured != width)
               {
               this.measure(false);
               }

            // The clip keeps items out of the top and bottom pixel rows, matching the height - 2
            // space used when scrolling.
            canvas.clip(0, 1, width, height - 2);

            int start = PhotoManager.this.offset;

            if (PhotoManager.this.items != null)
               {
               for (int i = 0; i < PhotoManager.this.items.size(); i++)
                  {
                  ListItem item = PhotoManager.this.items.get(i);
                  int finis = start + item.height;

                  // Only rows that overlap the visible area are drawn, but every row still
                  // advances start.
                  if (finis > 0 && start < height)
                     {
                     item.draw(canvas, PhotoManager.this.normal, PhotoManager.this.bold, 0, start, width, PhotoManager.this.selected == i, drawer.plan(), attachmentIndicator);

                     // The selected row gets its floating buttons and then an outline with a
                     // 2-pixel stroke. The stroke and colour are restored so later rows draw
                     // normally.
                     if (PhotoManager.this.selected == i)
                        {
                        if (item.buttons() && PhotoManager.this.buttons != null)
                           {
                           for (FloatingButton button : PhotoManager.this.buttons)
                              {
                              button.draw(canvas, 0, start);
                              }
                           }

                        canvas.color(0xE00000);
                        canvas.stroke(2);
                        item.background(canvas, 0, start, width);

                        canvas.stroke(1);
                        canvas.color(skin.foreground());
                        }
                     }

                  start = finis;
                  }
               }

            canvas.clip();
            }

         if (PhotoList.this.scroller != null)
            {
            // Drawn outside the lock, using the content height and the scroll position as -offset.
            PhotoList.this.scroller.draw(canvas, PhotoManager.this.total, -PhotoManager.this.offset, 1, 1, 0);
            }
         }
      }



   /**
    * A print part for one text line: either a single centred or left-aligned string, or two
    * strings in columns.
    */
   protected class PairPart extends Part
      {
      protected String first;
      protected String second;
      protected double size;
      protected boolean bold;
      protected boolean center;



      public PairPart(String first, double size, boolean bold, boolean center)
         {
         this.first = first;
         this.second = "";
         this.size = size;
         this.bold = bold;
         this.center = center;
         }



      public PairPart(String first, String second, double size)
         {
         this.first = first;
         this.second = second;
         this.size = size;
         this.center = false;
         this.bold = false;
         }



      public int height(int width, int base)
         {
         // Height is proportional to the font size; for example, size 0.15 and base 300 give (int)
         // 58.5, which is 58.
         return (int) (this.size * base * 1.3);
         }



      public void draw(Canvas canvas, int x, int y, int width, int leftx, int base, int line, int height)
         {
         // The baseline sits at y + line minus the font descent.
         canvas.color(0x202020);

         if (this.bold)
            {
            canvas.bold(this.size * base);
            }
         else
            {
            canvas.font(this.size * base);
            }

         if (this.center)
            {
            canvas.text(this.first, x + (width - canvas.width(this.first)) / 2, y + line - canvas.descent() );
            }
         else
            {
            canvas.text(this.first, x, y + line - canvas.descent() );
            // The second string starts two base units to the right of x.
            canvas.text(this.second, x + (base * 2), y + line - canvas.descent() );
            }
         }
      }



   // control key
   protected void control(int key, boolean shift, boolean control, boolean alt)
      {
      // The first case selects the first item and the second selects the last. The next two pairs
      // move the selection down or up by one, and only when a neighbour exists. The final case
      // opens the editor for the selection. With no selection the move-down pair selects item 0.
      switch (key)
         {
         case 66305:
            {
            if (this.selected > 0)
               {
               this.selected = 0;
               this.list.showActive();
               }

            break;
            }

         case 66306:
            {
            if (this.selected < this.items.size() - 1)
               {
               this.selected = this.items.size() - 1;
               this.list.showActive();
               }

            break;
            }

         case 66310:
         case 66312:
            {
            if (this.selected < this.items.size() - 1)
               {
               this.selected++;
               this.list.showActive();
               }

            break;
            }

         case 66309:
         case 66311:
            {
            if (this.selected > 0)
               {
               this.selected--;
               this.list.showActive();
               }

            break;
            }

         case 65793:
            {
            this.list.openEditor();
            break;
            }
         }
      }



   public boolean selected()
      {
      // True only when items exist and the index is inside the list.
      if (this.items != null && this.selected >= 0 && this.selected < this.items.size())
         {
         return true;
         }

      return false;
      }



   protected void cancel()
      {
      escape();
      }



   // escape
   public boolean escape()
      {
      boolean something = false;

      // The only thing escape() closes is the description editor. It returns whether it closed it,
      // so a click can be used up by closing.
      if (this.photoDescEditor.visible())
         {
         this.window().close(photoDescEditor);
         something = true;
         }

      return something;
      }



   public void draw(Canvas canvas, int width, int height)
      {
      // val is half the handle width. The side rails stop part = 7 * val above and below the
      // middle. For example, a 14-pixel handle gives val 7 and a gap from middle-49 to middle+49.
      int num = 5;
      int val = inch(HANDLE_WIDTH) / 2;

      int part = val * (num + 2);

      int leftx = width - 2 - val;
      int rightx = width - 2;
      int middle = height / 2;

      canvas.color(0x707070);

      canvas.line(leftx, val, leftx, middle - part);
      canvas.line(rightx, val, rightx, middle - part);
      canvas.line(leftx, middle + part, leftx, height - val);
      canvas.line(rightx, middle + part, rightx, height - val);

      int l = leftx;
      int r = rightx;
      int y = middle - val * num;

      // Ten diagonal strokes that swap ends each time form a zigzag from middle - 5*val to middle
      // + 5*val, between the rails.
      for (int i = -num; i < num; i++)
         {
         canvas.line(l, y, r, y + val);

         int kk = l;
         l = r;
         r = kk;

         y += val;
         }
      }



   public void setEconoMode(boolean enabled)
      {
      // The mode always comes from the preference. The argument only decides whether every capture
      // is regenerated.
      this.econoMode = PreferencesPanel.econoMode();

      if (enabled)
         {
         this.generateAll(0, true);
         }
      }



   protected void menuPrint( Panel panel )
      {
      // Printing uses the economy mode flag, and -1 is passed as its last argument.
      this.photos.print( panel, this.econoMode, -1 );
      }


   protected void menuHTML()
      {
      this.photos.HTML();
      }



   // menuAttachPhoto
   protected void menuAttachPhoto(PhotoItem replace)
      {
      synchronized (this)
         {
         this.cancel();

         try
            {
            // A null path means no file was chosen, and nothing changes.
            String photo = Utility.open(this.context(), Environment.caption("drawer_bp_open_photo_dialog").value());

            if (photo != null)
               {
               FileInputStream stream = new FileInputStream(photo);
               Bitmap bitmap = new Bitmap(stream);
               stream.close();

               if (bitmap.valid())
                  {
                  // The new photo belongs to the part and scene currently open in the drawer.
                  Photo saif = new Photo(bitmap, this.drawer.part(), this.drawer.scene());

                  // With no photo to replace, the new one is added and selected. Otherwise it
                  // takes the place of the given photo.
                  if (replace == null)
                     {
                     this.photos.add(saif);
                     this.list.setActive(saif);
                     }
                  else
                     {
                     this.photos.change(replace.photo, saif);
                     }
                  }
               }
            }
         catch (Exception e)
            {
            }
         }
      }



   // menuSavePhoto
   protected void menuSavePhoto()
      {
      synchronized (this)
         {
         this.cancel();

         if (this.selected >= 0 && this.selected < this.items.size() && this.items.get(this.selected) instanceof PhotoItem)
            {
            try
               {
               Photo saf = ((PhotoItem) this.items.get(this.selected)).photo;
               String name = Utilities.fileName(this.drawer, true, ".png", saf.aspect.type == 2 ? "picture 3D" : "picture 2D");

               String photo = Utility.save(this.context(), Environment.caption("drawer_bp_save_photo_dialog").value(), name);

               if (photo != null)
                  {
                  int size = photo.length();
                  // The last four characters, lowercased, are compared with the expected suffix. A
                  // path shorter than four gives an empty suffix, so the suffix is always
                  // appended.
                  String ext = size < 4 ? "" : photo.substring(size - 4).toLowerCase();
                  byte[] data = null;

                  // Types 1 and 2 are rendered again at 2400 for vip accounts and 1920 otherwise.
                  // The earlier bitmap is put back afterwards, so the list keeps its thumbnail.
                  if (saf.aspect.type == 1 || saf.aspect.type == 2)
                     {
                     // capture
                     Bitmap bitmap = saf.bitmap();
                     this.drawer.capture(saf, this.cloud.vip() ? 2400 : 1920);
                     Bitmap capture = saf.bitmap();
                     saf.bitmap(bitmap);

                     data = PhotoMask.png(capture, 300, true, this.drawer.sport(), this.cloud);

                     if (!ext.equals(".png"))
                        {
                        photo += ".png";
                        }
                     }
                  else
                     {
                     // Other types write their stored compressed bytes. The suffix depends on
                     // whether the data is JPEG.
                     data = saf.compressed;

                     if (saf.jpeg)
                        {
                        if (!ext.equals(".jpg") && !ext.equals("jpeg"))
                           {
                           photo += ".jpg";
                           }
                        }
                     else
                        {
                        if (!ext.equals(".png"))
                           {
                           photo += ".png";
                           }
                        }
                     }

                  // Nothing is written when there is no data. After writing, the saved file is
                  // opened.
                  if (data != null)
                     {
                     FileOutputStream save = new FileOutputStream(photo);
                     save.write(data);
                     save.close();
                     Utility.open(photo);
                     }
                  }
               }
            catch (Exception e)
               {
               }
            }
         }
      }



   // menuPercent
   protected void menuStepPercent()
      {
      synchronized (this)
         {
         this.cancel();

         if (this.selected >= 0 && this.selected < this.items.size())
            {
            Photo photo = this.items.get(this.selected).photo();

            if (photo != null)
               {
               // Only items that carry a photo are changed, and the list is repainted.
               this.photos.stepPercent(photo);
               this.list.invalidate();
               }
            }
         }
      }


   // menuGoUp
   protected void menuGoUp()
      {
      synchronized (this)
         {
         this.cancel();

         if (this.selected >= 0 && this.selected < this.items.size())
            {
            Photo photo = this.items.get(this.selected).photo();

            if (photo != null)
               {
               // photos.up() returns whether the photo moved. setActive() then finds it by
               // identity and scrolls to it.
               if (this.photos.up(photo))
                  {
                  if (this.selected > 0)
                     {
                     this.selected = this.selected - 1;
                     }

                  this.list.setActive(photo);
                  }
               }
            }
         }
      }



   // menuGoDown
   protected void menuGoDown()
      {
      synchronized (this)
         {
         this.cancel();

         if (this.selected >= 0 && this.selected < this.items.size())
            {
            Photo photo = this.items.get(this.selected).photo();

            if (photo != null)
               {
               // Mirror of menuGoUp. The index step is limited to the last item before setActive()
               // finds the photo again.
               if (this.photos.down(photo))
                  {
                  if (this.selected < this.items.size() - 1)
                     {
                     this.selected = this.selected + 1;
                     }

                  this.list.setActive(photo);
                  }
               }
            }
         }
      }



   // menuDeletePhoto
   protected void menuDeletePhoto()
      {
      synchronized (this)
         {
         this.cancel();

         if (this.selected >= 0 && this.selected < this.items.size())
            {
            // selected item
            Photo photo = this.items.get(this.selected).photo();

            if (photo != null)
               {
               // After the delete the selection is cleared, so showActive() only repaints, and the
               // drawer is told about the change.
               this.photos.delete(photo);

               this.selected = -1;
               this.list.showActive();
               this.drawer.setPhotoListSelection();
               }
            }
         }
      }
   }
