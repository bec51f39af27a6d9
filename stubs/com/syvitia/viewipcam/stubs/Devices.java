/*
 * Stand-in data for the camera SDK stand-in (ShadowRDSDK): the servers and cameras, which are
 * devices, read from a plain text file, stubs/devices.properties or the file that the system
 * property rdsdk.devices names.
 */
package com.syvitia.viewipcam.stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class Devices
{
    static final class Group
    {
        final long id;
        final long parent;
        final String name;

        Group(long id, long parent, String name)
        {
            this.id = id;
            this.parent = parent;
            this.name = name;
        }
    }

    static final class Camera
    {
        final long id;
        final long group;
        final String name;
        final Set<String> flags;
        /** Video quality as SDK values (libadapt/VideoQualityAdapt) and the picture's colour. */
        volatile int fps = 11, res = 4, bps = 600;
        int colour = 0x808080;
        /** The minutes it recorded, by their first second. */
        final TreeSet<LocalDateTime> recorded = new TreeSet<LocalDateTime>();

        Camera(long id, long group, String name, String flags)
        {
            this.id = id;
            this.group = group;
            this.name = name;
            this.flags = new HashSet<String>(Arrays.asList(flags.trim().split("\\s+")));
        }

        boolean has(String flag)
        {
            return flags.contains(flag);
        }

        /** The first recorded second at or after the moment, or null after the last. */
        LocalDateTime recordedFrom(LocalDateTime moment)
        {
            LocalDateTime minute = recorded.ceiling(moment.truncatedTo(ChronoUnit.MINUTES));
            return minute == null || minute.isAfter(moment) ? minute : moment;
        }
    }

    static final class Server
    {
        final String address;
        final String user;
        final String password;
        final Map<Long, Group> groups = new TreeMap<Long, Group>();
        final Map<Long, Camera> cameras = new TreeMap<Long, Camera>();

        Server(String address, String user, String password)
        {
            this.address = address;
            this.user = user;
            this.password = password;
        }

        /** True when no camera is in the group or any group below it. */
        boolean isEmpty(long group)
        {
            for (Camera camera : cameras.values())
                if (camera.group == group)
                    return false;
            for (Group child : groups.values())
                if (child.parent == group && !isEmpty(child.id))
                    return false;
            return true;
        }
    }

    final Map<Long, Server> servers = new TreeMap<Long, Server>();
    /** LAN cameras by address. */
    final Map<String, Camera> lan = new TreeMap<String, Camera>();

    static Devices load()
    {
        String path = System.getProperty("rdsdk.devices", "stubs/devices.properties");
        Properties file = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))
        {
            file.load(in);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("cannot read the devices file " + path, e);
        }
        Devices devices = new Devices();
        for (String key : file.stringPropertyNames())
            if (key.startsWith("server."))
            {
                String[] v = values(file, key, 3);
                devices.servers.put(Long.parseLong(key.substring(7)), new Server(v[0], v[1], v[2]));
            }
        for (String key : file.stringPropertyNames())
        {
            String[] k = key.split("\\.", 3);
            if (k[0].equals("group"))
            {
                String[] v = values(file, key, 2);
                devices.server(k[1]).groups.put(Long.parseLong(k[2]),
                    new Group(Long.parseLong(k[2]), Long.parseLong(v[0]), v[1]));
            }
            else if (k[0].equals("camera"))
            {
                String[] v = values(file, key, 3);
                devices.server(k[1]).cameras.put(Long.parseLong(k[2]),
                    new Camera(Long.parseLong(k[2]), Long.parseLong(v[0]), v[1], v[2]));
            }
            else if (k[0].equals("lan"))
            {
                String[] v = values(file, key, 3);
                devices.lan.put(key.substring(4), new Camera(Long.parseLong(v[0]), 0, v[1], v[2]));
            }
        }
        for (String key : file.stringPropertyNames())
            if (key.startsWith("record."))
            {
                for (String recording : file.getProperty(key).split(","))
                {
                    String[] v = recording.trim().split("[-+]");
                    LocalDateTime start = LocalDateTime.parse(v[0] + v[1], DateTimeFormatter.ofPattern("yyyyMMddHH:mm"));
                    for (Camera camera : devices.cameras(key.substring(7)))
                        for (int i = 0; i < Integer.parseInt(v[2]); i++)
                            camera.recorded.add(start.plusMinutes(i));
                }
            }
            else if (key.startsWith("video."))
            {
                String[] v = values(file, key, 4);
                for (Camera camera : devices.cameras(key.substring(6)))
                {
                    camera.fps = Integer.parseInt(v[0]);
                    camera.res = Integer.parseInt(v[1]);
                    camera.bps = Integer.parseInt(v[2]);
                    camera.colour = Integer.parseInt(v[3].substring(1), 16);
                }
            }
        return devices;
    }

    /** The cameras with that id, on the LAN or on a server. */
    private List<Camera> cameras(String id)
    {
        List<Camera> all = new ArrayList<Camera>(lan.values());
        for (Server server : servers.values())
            all.addAll(server.cameras.values());
        all.removeIf(camera -> camera.id != Long.parseLong(id));
        return all;
    }

    private Server server(String id)
    {
        Server server = servers.get(Long.parseLong(id));
        if (server == null)
            throw new IllegalStateException("devices file: no server." + id);
        return server;
    }

    private static String[] values(Properties file, String key, int count)
    {
        String[] v = file.getProperty(key).split(",", count);
        if (v.length != count)
            throw new IllegalStateException("devices file: " + key + " needs " + count + " values");
        for (int i = 0; i < v.length; i++)
            v[i] = v[i].trim();
        return v;
    }
}
