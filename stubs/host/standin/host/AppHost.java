// Host for running the app here (not part of the app): the start command. Under Robolectric
// (which stands in for the device) it starts the backend stand-in, launches the manifest's
// launcher activity through the app's Application, then reads commands from standard input, one a
// line, and after each prints the screen and any toast:
//   type <id> <text> | tap <id or shown text> | longtap <id or shown text> | item <list id> <n> [id]
//   | drag <id> <dy> | turn <wheel id> <n> | wait <seconds> | back | launch (again, after back closed the app)
//   | js <method> [argument as JSON] (calls the shown web page's objects as the page would) | quit
// The screen is a common phone's (set below).
// With a web page shown, it also prints each callHandler call the app makes to the page. It prints
// each notification as it is posted; "notification" taps the newest in the shade. The other side
// (OtherSide, through the stand-ins' routes): from <phone> <text> | friend <phone> [message]
//   | notice <phone> <title> [url] | elsewhere | later <hours> | release <version> <url>
// It plays the system's screens the app asks for (AppDriver.playSystem), answered by command:
//   allow | deny (the permission dialog) | pick <picture file> (the picture picker)
//   | shoot <picture file> (the camera) | back (backs out of any of them);
// and photo <picture file> adds a picture to the device's gallery as a photo taken now.
// Native graphics, so that pictures hold their real pixels (a QR code scanned from the album).
package standin.host;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The screen of a common phone (1080 x 1920 pixels), so that dialogs show whole.
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver();
        OtherSide other = new OtherSide(driver);
        driver.playSystem();
        driver.launch();
        show(driver);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 3);
            try {
                switch (parts[0]) {
                    case "type":
                        driver.type(parts[1], parts.length > 2 ? parts[2] : "");
                        break;
                    case "tap":
                        driver.tap(line.substring(4).trim());
                        break;
                    case "longtap":
                        driver.longTap(line.substring(8).trim());
                        break;
                    case "drag":
                        driver.drag(parts[1], Integer.parseInt(parts[2]));
                        break;
                    case "turn":
                        driver.turn(parts[1], Integer.parseInt(parts[2]));
                        break;
                    case "wait":
                        driver.waitFor(Integer.parseInt(parts[1]));
                        break;
                    case "launch":
                        if (driver.top() != null) {
                            System.out.println("(the app is already shown)");
                        } else {
                            driver.launch();
                        }
                        break;
                    case "item":
                        String[] row = parts[2].split("\\s+");
                        driver.item(parts[1], Integer.parseInt(row[0]), row.length > 1 ? row[1] : null);
                        break;
                    case "js":
                        System.out.println("= " + driver.js(parts[1], parts.length > 2 ? parts[2] : null));
                        break;
                    case "back":
                        driver.back();
                        break;
                    case "notification":
                        driver.tapNotification();
                        break;
                    case "from":
                        other.from(parts[1], parts[2]);
                        break;
                    case "friend":
                        other.friend(parts[1], parts.length > 2 ? parts[2] : null);
                        break;
                    case "notice":
                        // The last word is the url when it looks like one; the title is the rest.
                        String rest = parts.length > 2 ? parts[2] : "";
                        int cut = rest.lastIndexOf(' ');
                        boolean hasUrl = cut > 0 && rest.substring(cut + 1).contains("://");
                        other.notice(parts[1], hasUrl ? rest.substring(0, cut).trim() : rest, hasUrl ? rest.substring(cut + 1) : null);
                        break;
                    case "elsewhere":
                        other.elsewhere();
                        break;
                    case "later":
                        other.later(Double.parseDouble(parts[1]));
                        break;
                    case "release":
                        other.release(parts[1], parts[2]);
                        break;
                    case "allow":
                    case "deny":
                        driver.answerPermissions(parts[0].equals("allow"));
                        break;
                    case "photo":
                        System.out.println("= " + driver.photo(line.substring(5).trim()));
                        break;
                    case "pick":
                        driver.pick(line.substring(4).trim());
                        break;
                    case "shoot":
                        driver.shoot(line.substring(5).trim());
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println("commands: type <id> <text> | tap <id or text> | longtap <id or text> | item <list id> <n> [id] | drag <id> <dy>"
                                + " | turn <wheel id> <n> | wait <seconds> | back | launch | js <method> [argument] | quit");
                        System.out.println("  notification | from <phone> <text> | friend <phone> [message] | notice <phone> <title> [url] | elsewhere | later <hours> | release <version> <url>");
                        System.out.println("  allow | deny | photo <file> | pick <file> | shoot <file>");
                        continue;
                }
            } catch (AssertionError | RuntimeException e) {
                // The screen is printed below; the first line says what went wrong.
                System.out.println("! " + String.valueOf(e.getMessage()).split("\n", 2)[0]);
            }
            if (driver.top() == null) {
                System.out.println("(the app has closed; launch starts it again)");
                continue;
            }
            show(driver);
        }
    }

    /** The notifications already printed. */
    private static final Map<Notification, Boolean> PRINTED = new IdentityHashMap<>();

    private static void show(AppDriver driver) {
        System.out.print(driver.screen());
        for (String toast : driver.takeToasts()) {
            System.out.println("toast: " + toast);
        }
        for (StatusBarNotification posted : driver.notifications()) {
            if (PRINTED.put(posted.getNotification(), Boolean.TRUE) == null) {
                System.out.println("notification: " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        DWebView webView = driver.webView();
        if (webView != null) {
            for (DWebView.HandlerCall call : webView.takeHandlerCalls()) {
                System.out.println("page: callHandler " + call);
            }
        }
        System.out.flush();
    }
}
