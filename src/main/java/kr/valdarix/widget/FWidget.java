package kr.valdarix.widget;

/**
 * Marker interface for widgets that scale themselves by the display resolution
 */
public interface FWidget {
}
