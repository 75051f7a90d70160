// Stands in for launching the app on a device: `mvn -q test -Dtest=WordAndroidLauncher -Dplay=FILE`
// starts the game-server stand-in, starts WordAndroidActivity on the host, waits for the main menu,
// prints the screen, then plays FILE, one device action a line:
//   wait SECONDS | tap X Y | drag X1 Y1 X2 Y2 | back | pause | resume | screen
// (screen pixels, y down; blank lines and lines starting with # are skipped).
package com.selvavex.braingame;

import com.selvavex.braingame.host.WordAndroidHost;
import com.selvavex.braingame.model.type.WordScreenType;
import com.selvavex.braingame.server.WordApiServerStandIn;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordAndroidLauncher {

    @Test
    public void launch() throws Exception {
        String play = System.getProperty("play");
        List<String> lines = play == null || play.isEmpty() ? Collections.<String>emptyList()
                : Files.readAllLines(Paths.get(play), StandardCharsets.UTF_8);

        URI api = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_api_url));
        WordApiServerStandIn.start(api.getPort());
        try {
            WordAndroidHost host = new WordAndroidHost();
            if (!host.runUntilScreen(WordScreenType.MAIN_MENU, 30)) {
                System.out.println("no main menu after 30 s");
            }
            System.out.print(host.screen());
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] a = line.split("\\s+");
                switch (a[0]) {
                    case "wait": host.runFor(Double.parseDouble(a[1])); break;
                    case "tap": host.tap(f(a[1]), f(a[2])); break;
                    case "drag": host.drag(f(a[1]), f(a[2]), f(a[3]), f(a[4])); break;
                    case "back": host.back(); break;
                    case "pause": host.pause(); break;
                    case "resume": host.resume(); break;
                    case "screen": System.out.print(host.screen()); break;
                    default: System.out.println("unknown action: " + line); continue;
                }
                host.runFor(0.1);
                if (host.exited()) {
                    System.out.println("app exited");
                    break;
                }
            }
        } finally {
            WordApiServerStandIn.stop();
        }
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }
}
