package oracle.dbtools.core.text;

/**
 * A CharSequence whose characters are those of its toString().
 */
public interface CharSequenceTrait extends CharSequence {

    @Override
    default int length() {
        return toString().length();
    }

    @Override
    default char charAt(int index) {
        return toString().charAt(index);
    }

    @Override
    default CharSequence subSequence(int start, int end) {
        return toString().subSequence(start, end);
    }
}
