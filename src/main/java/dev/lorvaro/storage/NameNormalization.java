package dev.lorvaro.storage;

final class NameNormalization {

    private NameNormalization() {}

    // Trimmed, with runs of white space made one space; the case stays as typed.
    static String normalizeName(String name) {
        return name.trim().replaceAll("\\s+", " ");
    }
}
