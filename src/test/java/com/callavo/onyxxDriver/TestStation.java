package com.callavo.onyxxDriver;

import com.callavo.example.OnyxxStation;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;

/**
 * The example station on a controller tree laid out in a temporary directory:
 * platform/version 1.0.21, the local onyxx_123456 and a remote onyxx_654321,
 * each with a fresh ping_status. CAN frames go to the log that cansend
 * (stubs/onyxx-host/bin, put on PATH by the build) appends to.
 */
public final class TestStation implements AutoCloseable
{
    /**
     * The product string chooses the device type the example station builds for the local
     * controller.
     */
    public TestStation(String product)
    {
        try
        {
            tree = Files.createTempDirectory("mp");
            file("platform/version", "1.0.21");
            file("onyxx_123456/ping_status", "100,12");
            file("onyxx_654321/ping_status", "200,15");
            // The log path is shared by every station in the JVM, so it is cleared for frames() to
            // see only this station's frames.
            Files.deleteIfExists(CAN_LOG);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        // These properties are JVM-wide; each new TestStation overwrites them before building.
        System.setProperty("onyxx.networkPath", tree.toString());
        System.setProperty("onyxx.product", product);
        station = OnyxxStation.build();
    }

    public TestStation start()
    {
        station.startStation();
        return this;
    }

    public BOnyxxNetwork network() { return (BOnyxxNetwork)get("/Drivers/OnyxxNetwork"); }

    /**
     * slotPath must start with "/"; it is resolved as a slot ord against this station.
     */
    public BComponent get(String slotPath) { return (BComponent)javax.baja.naming.BOrd.make("slot:" + slotPath).get(station); }

    /** A command as a user types it; fails on an error answer. */
    public String cmd(String line)
    {
        String answer = OnyxxStation.execute(line);
        // Commands fail only through their answer text, so an "ERROR" prefix is turned into a test
        // failure here.
        if (answer.startsWith("ERROR")) throw new AssertionError(line + ": " + answer);
        return answer;
    }

    public Path file(String path, String text) throws IOException
    {
        Path p = tree.resolve(path);
        Files.createDirectories(p.getParent());
        return Files.writeString(p, text);
    }

    /** The frames cansend was given so far, then forgets them. */
    public List<String> frames() throws IOException
    {
        // No log file means cansend was never called, which gives an empty list.
        List<String> frames = Files.exists(CAN_LOG) ? Files.readAllLines(CAN_LOG) : new ArrayList<>();
        Files.deleteIfExists(CAN_LOG);
        return frames;
    }

    public void close()
    {
        // A station built but never started can still be closed.
        if (station.isRunning()) station.stopStation();
    }

    /**
     * ONYXX_CAN_LOG overrides the default path; it is read once per JVM.
     */
    public static final Path CAN_LOG = Path.of(System.getenv().getOrDefault("ONYXX_CAN_LOG", "/tmp/onyxx-can.log"));
    public final Path tree;
    public final BStation station;
}
