package com.pelvavik.phone;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The app's start: Robolectric plays the device. It creates the application from the manifest,
 * launches the launcher activity and prints what the screen shows; then it reads commands:
 * show | click NAME | type NAME TEXT | page NAME N | item NAME N | hold NAME N | back | wait SECONDS | quit
 * (NAME is a view's id name or its text).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(AppStart.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.launch();
        print(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit":
                        return;
                    case "click":
                        host.click(w[1]);
                        break;
                    case "type":
                        host.type(w[1], w.length > 2 ? w[2] : "");
                        break;
                    case "page":
                        ((ViewPager) host.find(w[1])).setCurrentItem(Integer.parseInt(w[2]));
                        host.settle();
                        break;
                    case "item":
                        host.clickItem(w[1], Integer.parseInt(w[2]));
                        break;
                    case "hold":
                        host.longClickItem(w[1], Integer.parseInt(w[2]));
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        host.waitFor((long) (Double.parseDouble(w[1]) * 1000));
                        break;
                    case "show":
                    case "":
                        break;
                    default:
                        System.out.println("commands: show | click NAME | type NAME TEXT | page NAME N | item NAME N | hold NAME N | back | wait SECONDS | quit");
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            print(host);
        }
    }

    private static void print(Host host) {
        String toast = host.newToast();
        if (toast != null) {
            System.out.println("toast: " + toast);
        }
        System.out.println("== " + host.top().getClass().getName());
        System.out.print(Host.describe(host.screen()));
        System.out.flush();
    }
}
