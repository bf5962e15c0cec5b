/*
 * Typed value exposing text, kind, required flag and per-index values, children and checked
 * states; ValueDefaults reports every value as not hidden.
 */
package model.value;

public interface Value {

    abstract class ValueDefaults {

        public static boolean isHidden(Value obj) {
            return false;
        }
    }

    String getText();

    ValueKind getKind();

    boolean isRequired();


    int getCount();

    String getValueAt(int i);

    Value getChild(int i);

    boolean isChecked(int i);


}
