/*
 * Adds no behavior; renders as AbstractPropertyView, keyed by its XML type.
 */
package com.solmenia.html.view.chart.property;

public class MagicTypeView extends AbstractPropertyView {
}
