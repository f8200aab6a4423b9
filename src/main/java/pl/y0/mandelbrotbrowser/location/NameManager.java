/*
 * Produces a copy name that the subclass's isNameUsed reports as free. A name ending in "(n)"
 * continues counting from n+1, with the prefix before "(" kept as is. Any other name gets " (2)",
 * then " (3)" and so on, until a free name is found.
 */
package pl.y0.mandelbrotbrowser.location;

import java.util.Locale;
import java.util.regex.Pattern;

public abstract class NameManager {

    protected abstract boolean isNameUsed(String name);

    public String cloneName(String name) {
        name = name.trim();
        int n = 1;
        if (!Pattern.compile(".+\\([0-9]+\\)").matcher(name).matches()) {
            name += " ";
        } else {
            try {
                int k2 = name.lastIndexOf('(');
                n = Integer.parseInt(
                        name.substring(k2 + 1, name.lastIndexOf(')'))
                );
                name = name.substring(0, k2);
            } catch (Exception ex) {
                return name + " (2)";
            }
        }
        while (true) {
            ++n;
            String newName = name + String.format(Locale.US, "(%d)", n);
            if (!isNameUsed(newName)) {
                return newName;
            }
        }
    }
}
