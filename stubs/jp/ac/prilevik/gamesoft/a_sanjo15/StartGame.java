// The start: boots MainActivity under Robolectric and plays a script of steps, one a line
// (tap X Y, drag X1 Y1 X2 Y2, wait N, shot NAME, pause, resume, restart), printing each step and each
// activity the game starts. Run by the README's start command, not by the tests.
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void play() throws Exception {
        File shots = new File(System.getProperty("shots"));
        Host host = new Host();
        host.start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            switch (w[0]) {
                case "tap": host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
                case "drag": host.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]),
                        Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
                case "wait": host.frames(Integer.parseInt(w[1])); break;
                case "shot": host.shot(new File(shots, w[1] + ".png")); break;
                case "pause": host.pause(); break;
                case "resume": host.resume(); break;
                case "restart": host.restart(); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            for (Intent i = host.started(); i != null; i = host.started()) {
                System.out.println("  started " + i.getAction() + " " + i.getData());
            }
        }
        host.pause();
    }
}
