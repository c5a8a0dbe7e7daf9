package reports;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/** Report settings given as key=value arguments or in a properties file. */
public class ReportProperties {

    /** key=value gives key,value; a bare key gives key,null. */
    public static Map getProperties(String[] args) {
        Map props = new HashMap();
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq < 0) props.put(args[i], null);
            else props.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        return props;
    }

    public static Map getProperties(File file) throws IOException {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(file);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        Map props = new HashMap();
        for (Iterator i = p.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            props.put(key, p.getProperty(key));
        }
        return props;
    }

    /** true when the key is present with a value */
    public static boolean checkKey(Map props, String key) {
        return props.get(key) != null;
    }

    public static boolean checkEquals(Map props, String key, String value) {
        return value.equals(props.get(key));
    }
}
