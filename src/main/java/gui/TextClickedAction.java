/*
 * Attaches a mouse-press listener to one text component that can copy all of its text, clear it,
 * or paste into it. The three setEnabled methods only store flags and ClickedButton types, and the
 * listener reads them on every press, so settings may change at any time after construction.
 */
package gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

public final class TextClickedAction {

  private JTextComponent textComp;

  private String initString;
  private boolean hasInitString;
  private boolean isEnabledClear;
  private ClickedButton.Type clearType;
  private boolean isEnabledCopy;
  private ClickedButton.Type copyType;
  private boolean isEnabledPaste;
  private ClickedButton.Type pasteType;

  public TextClickedAction(JTextComponent comp) {
    textComp = comp;
    textComp.addMouseListener(new MousePress());
  }

  public void setEnabledClickAndClear(boolean value, String initStr, ClickedButton.Type type) {
    // A null initStr turns off the rule that clears matching text, so initString.equals is never
    // called on null.
    hasInitString = (initStr != null);
    initString = initStr;
    isEnabledClear = value;
    clearType = type;
  }

  public void setEnabledClickAndCopy(boolean value, ClickedButton.Type type) {
    isEnabledCopy = value;
    copyType = type;
  }

  public void setEnabledClickAndPaste(boolean value, ClickedButton.Type type) {
    isEnabledPaste = value;
    pasteType = type;
  }

  private final class MousePress extends MouseAdapter {

    @Override
    public void mousePressed(MouseEvent e) {

      if (isEnabledCopy && ClickedButton.checkClickedType(copyType, e)) {
        String text = textComp.getText();
        if (!NullChecker.isNull(text)) {
          // The whole text is selected first because copy transfers only the current selection.
          textComp.setSelectionStart(0);
          textComp.setSelectionEnd(text.length());
          textComp.copy();
        }
      }

      // Clearing runs after copy and before paste, so one press can copy the old text, empty the
      // field and then paste. Clearing also happens on any button while the text still equals
      // initString.
      if (isEnabledClear) {
        if (ClickedButton.checkClickedType(clearType, e) ||
            (hasInitString && initString.equals(textComp.getText()))) {
          textComp.setText(null);
        }
      }

      if (isEnabledPaste && ClickedButton.checkClickedType(pasteType, e)) {
        textComp.paste();
      }
    }
  }
}
