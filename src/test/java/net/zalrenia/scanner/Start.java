package net.zalrenia.scanner;

import java.io.File;
import net.zalrenia.scanner.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine (README): the backend stand-in with a data file, then the real App and MainActivity
 * from the launcher on a phone with Play services and the permissions granted. Settings (system properties):
 * start.data (data file), start.zebra (true: a Zebra device), start.intents ("load:CHECKIN:HASH;scan:BARCODE;tab:N;...").
 * A PNG of the screen is saved under target/ after the start and after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws Exception {
    Phone.setUp(new File(System.getProperty("start.data", Phone.SAMPLE_DATA.getPath())), Boolean.getBoolean("start.zebra"));
    ActivityController<MainActivity> controller = Phone.launch();
    Phone.surfacesCreated(controller.get().getWindow().getDecorView());
    Phone.waitFor(3000, () -> false);
    save(controller, 0, "launch");
    String[] intents = System.getProperty("start.intents", "").split(";");
    for (int i = 0; i < intents.length; i++) {
      String[] parts = intents[i].split(":", 3);
      if (parts[0].equals("load")) {
        Phone.deliver(controller, R.string.action_load, R.string.argument_checkIn, Long.parseLong(parts[1]),
            R.string.argument_hash, parts.length > 2 ? parts[2] : "");
      } else if (parts[0].equals("scan")) {
        Phone.deliver(controller, R.string.action_scan, R.string.argument_barcode, parts[1]);
      } else if (parts[0].equals("tab")) {
        Phone.tab(controller.get(), Integer.parseInt(parts[1]));
      } else {
        continue;
      }
      Phone.waitFor(Long.getLong("start.wait", 8000), () -> false);
      save(controller, i + 1, parts[0]);
    }
    controller.pause().stop().destroy();
  }

  private static void save(ActivityController<MainActivity> controller, int step, String name) throws Exception {
    File png = new File("target/start-" + step + "-" + name + ".png");
    Phone.png(controller.get(), png);
    System.out.println("Screen saved: " + png.getAbsolutePath());
  }
}
