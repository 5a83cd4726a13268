/*
 * Provides a static registry that maps widget type names to view instances, so one instance per
 * name serves every render. The static initializer registers the built-in layout, input, chart and
 * chart-property views. It then scans the application settings for keys prefixed "engine.widget."
 * and registers each named class that extends AbstractView under the key's suffix. Because these
 * are put after the built-ins, a setting can replace a built-in view of the same name. createView
 * returns the registered instance, or null for an unknown type.
 */
package com.solmenia.html.view;

import com.solmenia.html.Application;
import com.solmenia.html.view.base.ButtonView;
import com.solmenia.html.view.base.ButtoneditView;
import com.solmenia.html.view.base.CheckBoxListView;
import com.solmenia.html.view.base.CheckBoxView;
import com.solmenia.html.view.base.ComBoxView;
import com.solmenia.html.view.base.CustomObjView;
import com.solmenia.html.view.base.CustomhtmlView;
import com.solmenia.html.view.base.DataPickerView;
import com.solmenia.html.view.base.FileuploadView;
import com.solmenia.html.view.base.HiddenView;
import com.solmenia.html.view.base.LabelView;
import com.solmenia.html.view.base.ListboxView;
import com.solmenia.html.view.base.MenubuttonView;
import com.solmenia.html.view.base.MonthPickerView;
import com.solmenia.html.view.base.ObjectView;
import com.solmenia.html.view.base.PasswordView;
import com.solmenia.html.view.base.PopupeditView;
import com.solmenia.html.view.base.RadioButtonListView;
import com.solmenia.html.view.base.TextView;
import com.solmenia.html.view.base.TextareaView;
import com.solmenia.html.view.base.TreeView;
import com.solmenia.html.view.base.TreeselectView;
import com.solmenia.html.view.chart.BarView;
import com.solmenia.html.view.chart.FunnelChartView;
import com.solmenia.html.view.chart.GaugeView;
import com.solmenia.html.view.chart.LineView;
import com.solmenia.html.view.chart.PieView;
import com.solmenia.html.view.chart.property.AnimationView;
import com.solmenia.html.view.chart.property.BackgroundColorView;
import com.solmenia.html.view.chart.property.BarCategoryGapView;
import com.solmenia.html.view.chart.property.BarGapView;
import com.solmenia.html.view.chart.property.BarMaxWidthView;
import com.solmenia.html.view.chart.property.BarMinHeightView;
import com.solmenia.html.view.chart.property.BarWidthView;
import com.solmenia.html.view.chart.property.BoundaryGapView;
import com.solmenia.html.view.chart.property.CalculableView;
import com.solmenia.html.view.chart.property.CanvasView;
import com.solmenia.html.view.chart.property.CenterView;
import com.solmenia.html.view.chart.property.ClockWiseView;
import com.solmenia.html.view.chart.property.ColorView;
import com.solmenia.html.view.chart.property.DataView;
import com.solmenia.html.view.chart.property.DataZoomView;
import com.solmenia.html.view.chart.property.FeatureView;
import com.solmenia.html.view.chart.property.FontFamilyView;
import com.solmenia.html.view.chart.property.FontSizeView;
import com.solmenia.html.view.chart.property.FontStyleView;
import com.solmenia.html.view.chart.property.FontWeightView;
import com.solmenia.html.view.chart.property.FunnelView;
import com.solmenia.html.view.chart.property.GapView;
import com.solmenia.html.view.chart.property.ItemGapView;
import com.solmenia.html.view.chart.property.LegendHoverLinkView;
import com.solmenia.html.view.chart.property.LegendView;
import com.solmenia.html.view.chart.property.LinkView;
import com.solmenia.html.view.chart.property.MagicTypeView;
import com.solmenia.html.view.chart.property.MarkView;
import com.solmenia.html.view.chart.property.MaxView;
import com.solmenia.html.view.chart.property.MinAngleView;
import com.solmenia.html.view.chart.property.MinView;
import com.solmenia.html.view.chart.property.NameView;
import com.solmenia.html.view.chart.property.OptionView;
import com.solmenia.html.view.chart.property.OrientView;
import com.solmenia.html.view.chart.property.PaddingView;
import com.solmenia.html.view.chart.property.RadiusView;
import com.solmenia.html.view.chart.property.RestoreView;
import com.solmenia.html.view.chart.property.SaveAsImageView;
import com.solmenia.html.view.chart.property.SelectedModeView;
import com.solmenia.html.view.chart.property.SeriesView;
import com.solmenia.html.view.chart.property.ShowView;
import com.solmenia.html.view.chart.property.SortView;
import com.solmenia.html.view.chart.property.StartAngleView;
import com.solmenia.html.view.chart.property.TextStyleView;
import com.solmenia.html.view.chart.property.TitleView;
import com.solmenia.html.view.chart.property.ToolboxView;
import com.solmenia.html.view.chart.property.TypeView;
import com.solmenia.html.view.chart.property.WidthView;
import com.solmenia.html.view.chart.property.XAxisView;
import com.solmenia.html.view.chart.property.XView;
import com.solmenia.html.view.chart.property.YAxisView;
import com.solmenia.html.view.chart.property.YView;
import com.solmenia.html.view.data.DataSet;
import com.solmenia.html.view.data.ShareResorce;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class ViewFactory {
	/**
	 * The map is public and static, and every lookup returns the same shared instance, so state
	 * kept in a view is visible to every page rendered afterwards.
	 */
	public static Map<String, AbstractView> views = new HashMap<String, AbstractView>() ;

	/**
	 * The ui view is held outside the map, so createView("ui") finds it only if a setting
	 * registers that name.
	 */
	public static AbstractView Uiview = new UiView() ;
	
	/**
	 * Stays null until the first call to createShareDataSet.
	 */
	public static ShareResorce shareDataSet ;
	/**
	 * Static fields and the static block run in textual order, so prop is loaded before the loop
	 * below reads it; moving this declaration below the block would leave prop null there.
	 */
	public static Properties prop = Application.getApplicationSettings();
	static {
		views.put("dataset", new DataSet()) ;
		views.put("layout.grid", new LayoutGridView()) ;
		views.put("layout.grid.row", new LayoutGridRowView()) ;
		views.put("layout.grid.column", new LayoutGridColumnView()) ;
		// The toolbar column key gets its own LayoutGridColumnView instance, so it renders exactly
		// like an ordinary grid column.
		views.put("layout.grid.toolbarcolumn", new LayoutGridColumnView()) ;
		views.put("datagrid", new DataGridView()) ;
		views.put("form", new FormView()) ;
		views.put("datagrid.column", new ColumnView()) ;
		views.put("viewport", new ViewportView()) ;
		views.put("toolbar", new ToolbarView()) ;
		views.put("tree", new TreeView()) ;
		views.put("tab", new TabView()) ;
		views.put("tabitem", new TabItemView()) ;
		views.put("containerpanel", new ContainerView()) ;
		views.put("fileupload", new FileuploadView()) ;
		// The textbox view is the base TextView; the chart.text entry below registers a second
		// instance of the same class.
		views.put("textbox", new TextView()) ;
		views.put("hidden", new HiddenView()) ;
		views.put("password", new PasswordView()) ;
		views.put("buttonedit", new ButtoneditView()) ;   
		views.put("button", new ButtonView()) ;
		views.put("listbox", new ListboxView()) ;
		views.put("menubutton", new MenubuttonView()) ;
		views.put("popupedit", new PopupeditView()) ;
		views.put("textarea", new TextareaView()) ;
		views.put("combobox", new ComBoxView()) ;   
		views.put("datepicker", new DataPickerView()) ;
		views.put("treeselect", new TreeselectView()) ;
		views.put("customhtml", new CustomhtmlView()) ;
		views.put("monthpicker", new MonthPickerView()) ;
		views.put("contextmenu",new ContextMenuView());
		views.put("object",new ObjectView());
		views.put("checkbox",new CheckBoxView());
		views.put("checkboxlist",new CheckBoxListView());
		views.put("label",new LabelView());
		views.put("radiobuttonlist",new RadioButtonListView());
		views.put("pie",new PieView());
		views.put("line",new LineView());
		views.put("bar",new BarView());
		views.put("gauge",new GaugeView());
		views.put("funnel",new FunnelChartView());
		views.put("chart.animation",new AnimationView());
		views.put("chart.backgroundColor",new BackgroundColorView());
		views.put("chart.barCategoryGap",new BarCategoryGapView());
		views.put("chart.barGap",new BarGapView());
		views.put("chart.barMaxWidth",new BarMaxWidthView());
		views.put("chart.barMinHeight",new BarMinHeightView());
		views.put("chart.barWidth",new BarWidthView());
		views.put("chart.boundaryGap",new BoundaryGapView());
		views.put("chart.calculable",new CalculableView());
		views.put("chart.canvas",new CanvasView());
		views.put("chart.center",new CenterView());
		views.put("chart.clockWise",new ClockWiseView());
		views.put("chart.color",new ColorView());
		// chart.data and chart.dataView are two keys backed by separate DataView instances.
		views.put("chart.data",new DataView());
		views.put("chart.dataView",new DataView());
		views.put("chart.dataZoom",new DataZoomView());
		views.put("chart.feature",new FeatureView());
		views.put("chart.fontFamily",new FontFamilyView());
		views.put("chart.fontSize",new FontSizeView());
		views.put("chart.fontStyle",new FontStyleView());
		views.put("chart.fontWeight",new FontWeightView());
		views.put("chart.funnel",new FunnelView());
		views.put("chart.itemGap",new ItemGapView());
		views.put("chart.legend",new LegendView());
		views.put("chart.legendHoverLink",new LegendHoverLinkView());
		views.put("chart.link",new LinkView());
		views.put("chart.magicType",new MagicTypeView());
		views.put("chart.mark",new MarkView());
		views.put("chart.max",new MaxView());
		views.put("chart.min",new MinView());
		views.put("chart.minAngle",new MinAngleView());
		views.put("chart.name",new NameView());
		views.put("chart.option",new OptionView());
		views.put("chart.orient",new OrientView());
		views.put("chart.padding",new PaddingView());
		views.put("chart.radius",new RadiusView());
		views.put("chart.restore",new RestoreView());
		views.put("chart.saveAsImage",new SaveAsImageView());
		views.put("chart.selectedMode",new SelectedModeView());
		views.put("chart.series",new SeriesView());
		views.put("chart.show",new ShowView());
		views.put("chart.startAngle",new StartAngleView());
		views.put("chart.text",new TextView());
		views.put("chart.textStyle",new TextStyleView());
		views.put("chart.title",new TitleView());
		views.put("chart.toolbox",new ToolboxView());
		views.put("chart.type",new TypeView());
		views.put("chart.width",new WidthView());
		views.put("chart.x",new XView());
		views.put("chart.xAxis",new XAxisView());
		views.put("chart.y",new YView());
		views.put("chart.yAxis",new YAxisView());
		views.put("chart.sort",new SortView());
		views.put("chart.gap",new GapView());
		views.put("customObj",new CustomObjView());
		// Each settings entry is examined once; its key is trimmed before the prefix test, so
		// surrounding spaces in a key do not stop it from matching.
		for (Map.Entry<Object, Object> entry : prop.entrySet()) {
			String key = String.valueOf(entry.getKey());
			key = StringUtils.trim(key) ;
			// The prefix must sit at index 0, and the key must be longer than the prefix:
			// "engine.widget.map" registers under "map", while a bare "engine.widget." is skipped.
			if(StringUtils.indexOf(key, "engine.widget.")==0&&StringUtils.length(key)>"engine.widget.".length()) {
				String value = String.valueOf(entry.getValue());
				Class<?> clazz = null ;
				try {
					// The entry's value is read as a fully qualified class name and loaded by
					// name.
					clazz = Class.forName(value);
					// A class that does not extend AbstractView is ignored without any message.
					if(AbstractView.class.isAssignableFrom(clazz)) {
						String widget_name = StringUtils.trim(StringUtils.substring(key, "engine.widget.".length())) ;
						if(StringUtils.isNotBlank(widget_name)) {
							// newInstance needs an accessible no-argument constructor; the put
							// replaces any built-in view already registered under that name.
							views.put(widget_name, (AbstractView)clazz.newInstance()) ;
						}
					}
				} catch (Exception e) {
					// A failure for one entry, such as an unknown class or a failed constructor,
					// only prints a stack trace, and the loop goes on with the remaining settings.
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Always returns the single UiView created at class initialization.
	 */
	public static AbstractView createUiView() {
		return Uiview ;
	}
	
	/**
	 * Creates the shared-resource renderer on the first call and returns that same instance on
	 * every later call.
	 */
	public static ShareResorce createShareDataSet() {
		if(shareDataSet == null) {
			shareDataSet = new ShareResorce() ;
		}
		return shareDataSet ;
	}

	/**
	 * Looks up the type by exact, case-sensitive name; an unregistered type returns null, which
	 * callers must check.
	 */
	public static AbstractView createView(String type) {
		return views.get(type) ;
	}

}
