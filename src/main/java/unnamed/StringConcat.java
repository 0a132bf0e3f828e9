package unnamed;

public final class StringConcat {
    private StringConcat() {
    }

    /**
     * The text followed by the number: concat(2, "klienta #") is "klienta #2".
     */
    public static String concat(int number, String text) {
        return text + number;
    }
}
