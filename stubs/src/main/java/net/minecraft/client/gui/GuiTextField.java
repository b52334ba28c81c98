// Stand-in for Minecraft's GuiTextField (host program, not part of the mod): text, cursor,
// selection, focus and maximum length; takes typed keys while focused.
package net.minecraft.client.gui;

public class GuiTextField extends Gui {
    private final FontRenderer font;
    public int field_146209_f, field_146210_g, field_146218_h, field_146219_i;
    private String text = "";
    private int maxLength = 32;
    private int cursor, selectionEnd;
    private boolean focused, background = true;
    private int textColor = 0xE0E0E0, disabledColor = 0x707070;

    public GuiTextField(FontRenderer font, int x, int y, int width, int height) {
        this.font = font;
        field_146209_f = x;
        field_146210_g = y;
        field_146218_h = width;
        field_146219_i = height;
    }

    public String func_146179_b() { return text; }

    public void func_146180_a(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        func_146202_e();
    }

    public String func_146207_c() { return text.substring(Math.min(cursor, selectionEnd), Math.max(cursor, selectionEnd)); }

    /** Replaces the selection with the allowed characters of the value, within the maximum length. */
    public void func_146191_b(String value) {
        StringBuilder allowed = new StringBuilder();
        for (char c : value.toCharArray()) if (allowedCharacter(c)) allowed.append(c);
        int start = Math.min(cursor, selectionEnd), end = Math.max(cursor, selectionEnd);
        int room = maxLength - text.length() + (end - start);
        String inserted = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        text = text.substring(0, start) + inserted + text.substring(end);
        func_146190_e(start + inserted.length());
    }

    public void func_146203_f(int length) {
        maxLength = length;
        if (text.length() > length) text = text.substring(0, length);
        func_146190_e(cursor);
    }

    public int func_146198_h() { return cursor; }

    public void func_146190_e(int position) {
        cursor = Math.max(0, Math.min(text.length(), position));
        selectionEnd = cursor;
    }

    public void func_146202_e() { func_146190_e(text.length()); }

    public void func_146199_i(int position) { selectionEnd = Math.max(0, Math.min(text.length(), position)); }

    /**
     * Handles only Backspace, Delete, arrows, Home, End and typed characters; Minecraft also
     * handles Ctrl+A, C, V and X, Shift selection and word deletion, and ignores edits while
     * disabled.
     */
    public boolean func_146201_a(char character, int key) {
        if (!focused) return false;
        if (key == 14 || key == 211) {
            if (cursor == selectionEnd) {
                int at = key == 14 ? cursor - 1 : cursor;
                if (at < 0 || at >= text.length()) return true;
                text = text.substring(0, at) + text.substring(at + 1);
                func_146190_e(at);
            } else {
                func_146191_b("");
            }
            return true;
        }
        if (key == 203) func_146190_e(cursor - 1);
        else if (key == 205) func_146190_e(cursor + 1);
        else if (key == 199) func_146190_e(0);
        else if (key == 207) func_146202_e();
        else if (allowedCharacter(character)) func_146191_b(String.valueOf(character));
        else return false;
        return true;
    }

    private static boolean allowedCharacter(char c) { return c != '\u00a7' && c >= ' ' && c != 127; }

    public void func_146192_a(int mouseX, int mouseY, int button) {
        boolean inside = mouseX >= field_146209_f && mouseX < field_146209_f + field_146218_h
                && mouseY >= field_146210_g && mouseY < field_146210_g + field_146219_i;
        func_146195_b(inside);
        if (inside && button == 0) {
            int offset = mouseX - field_146209_f - (background ? 4 : 0);
            func_146190_e(font.func_78269_a(text, Math.max(0, offset)).length());
        }
    }

    public void func_146194_f() {
        int x = background ? field_146209_f + 4 : field_146209_f;
        // Draws only the text from its start, cut to the inner width, at the top edge; Minecraft
        // also draws background, cursor and selection, scrolls to the cursor and centres the text.
        font.func_78276_b(font.func_78269_a(text, func_146200_o()), x, field_146210_g, textColor);
    }

    public void func_146195_b(boolean value) { focused = value; }

    public boolean func_146206_l() { return focused; }

    public void func_146185_a(boolean value) { background = value; }

    public boolean func_146181_i() { return background; }

    public int func_146200_o() { return background ? field_146218_h - 8 : field_146218_h; }

    public void func_146193_g(int color) { textColor = color; }

    public void func_146204_h(int color) { disabledColor = color; }
}
