/*
 * Builds a welcome-dialog page that asks how the user works with Angular, and sends the answer
 * through SurveyService when the user moves on. The content area holds a Timeline with four
 * stages. Picking a stage stores its id in expertise and, unless the stage is "production", shows
 * a combo asking when Angular will reach production. The Next button starts disabled, and the
 * timeline and combo listeners enable it once the answers needed for the chosen stage are present.
 * switchToNextPage builds a SurveyResult from expertise and, for stages other than production, the
 * chosen combo Answer id, then hands off to the superclass.
 */
package com.privavik.eclipse.startup.dialogs.tabs.survey;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.dialogs.tabs.WelcomeModeTabFactory;
import com.privavik.eclipse.startup.survey.SurveyResult;
import com.privavik.eclipse.startup.survey.SurveyService;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SurveyAngularUsageTabFactory extends WelcomeModeTabFactory {

	private GridData comboCompositeGridData;
	private Composite comboComposite;
	/**
	 * Id of the chosen timeline point. It stays null until the user clicks a point, and in that
	 * case switchToNextPage sends nothing.
	 */
	protected String expertise;
	private ComboViewer comboViewer;
	private static final String SURVEY_ID = "angular.today";
	
	/**
	 * Element type of the combo input: the label provider shows label, and switchToNextPage sends
	 * id.
	 */
	public class Answer {
		private String label;
		private String id;
		
		public Answer(String id, String label) {
			this.id = id;
			this.label = label;
		}
		
		public String getId() {
			return id;
		}
		
		public String getLabel() {
			return label;
		}
	}

	public SurveyAngularUsageTabFactory(AbstractWelcomeDialog hostDialog) {
		super("Tweak", hostDialog);
	}

	@Override
	protected void createContentArea(Composite contentComposite, FormToolkit toolkit) {
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 15;
		layout.marginBottom = 20;
		contentComposite.setLayout(layout);

		Color grayFG = ColorProvider.getInstance().getColor("GRAY_FG");

		Label titleLabel = toolkit.createLabel(contentComposite, "Customize");
		titleLabel.setFont(FontProvider.getInstance().getFont("LARGE_TITLE_FONT"));
		titleLabel.setForeground(ColorProvider.getInstance().getColor("PAGE_NAME"));
		GridDataFactory.fillDefaults().span(2, 1).grab(false, false).align(SWT.FILL, SWT.CENTER)
				.applyTo(titleLabel);

		Label subTitleLabel;
		Label lbl;

		subTitleLabel = UIHelper.createExtraLargeSubTitleLabel(contentComposite, 0, toolkit, "Angular Today");
		GridDataFactory.fillDefaults().span(2, 1).grab(false, false).indent(0, 20).align(SWT.FILL, SWT.CENTER)
				.applyTo(subTitleLabel);

		// Description
		lbl = toolkit.createLabel(contentComposite,
				"With Angular rapidly being picked up, Angular IDE is evolving to meet demand. Knowing how you use Angular helps provide an optimized experience and influence the IDE's roadmap.",
				SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).indent(0, 10).applyTo(lbl);
		lbl.setFont(FontProvider.getInstance().getFont("SMALL_TITLE_FONT"));
		lbl.setForeground(ColorProvider.getInstance().getColor("GRAY_FG"));

		subTitleLabel = UIHelper.createExtraLargeSubTitleLabel(contentComposite, 0, toolkit, "Angular Expertise");
		GridDataFactory.fillDefaults().grab(false, false).indent(0, 10).align(SWT.FILL, SWT.CENTER)
				.applyTo(subTitleLabel);

		// Description
		lbl = toolkit.createLabel(contentComposite, "How are you using Angular today?", SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).indent(0, 10).applyTo(lbl);
		lbl.setFont(FontProvider.getInstance().getFont("SMALL_TITLE_FONT"));
		lbl.setForeground(ColorProvider.getInstance().getColor("GRAY_FG"));

		// Three-column row holding the Novice label, the stretching timeline and the Expert label;
		// the combo composite below spans all three columns as a second row.
		Composite timelineComposite = toolkit.createComposite(contentComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(timelineComposite);
		GridLayoutFactory.fillDefaults().numColumns(3).spacing(6, 0).equalWidth(false).extendedMargins(0, 0, 10, 10)
				.applyTo(timelineComposite);

		{
			Label left = toolkit.createLabel(timelineComposite, "Novice");
			left.setFont(FontProvider.getInstance().getFont("SMALL_TITLE_FONT"));
			left.setForeground(grayFG);
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).applyTo(left);

			Timeline timeline = new Timeline(timelineComposite);
			Label right = toolkit.createLabel(timelineComposite, "Expert");
			right.setFont(FontProvider.getInstance().getFont("SMALL_TITLE_FONT"));
			right.setForeground(grayFG);
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).applyTo(right);

			timeline.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
			timeline.setForeground(ColorProvider.getInstance().getColor("GRAY_FG"));
			timeline.setBackground(ColorProvider.getInstance().getColor("BACKGROUND"));
			timeline.setFont(FontProvider.getInstance().getFont("SMALL_TITLE_FONT"));

			// Offsets are percentages of the timeline width, e.g. 48 on a 500-pixel timeline puts
			// "Building Real Apps" at x = 240. Alternating TOP and BOTTOM places neighbouring
			// labels on opposite sides of the line. The "production" id is also matched in the
			// selection listener and in switchToNextPage.
			TimelinePoint[] points = new TimelinePoint[4];
			points[0] = new TimelinePoint("learning", 8, "Learning Angular", TimelinePoint.PointPosition.TOP);
			points[1] = new TimelinePoint("prototyping", 28, "Making Prototypes", TimelinePoint.PointPosition.BOTTOM);
			points[2] = new TimelinePoint("building", 48, "Building Real Apps", TimelinePoint.PointPosition.TOP);
			points[3] = new TimelinePoint("production", 70, "In Production", TimelinePoint.PointPosition.BOTTOM);
			timeline.setPoints(points);

			timeline.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Timeline notifies listeners only after it sets its selection to the released
					// point, so getSelection() is non-null here.
					expertise = timeline.getSelection().getId();
					boolean inProduction = "production".equals(expertise);
					// Setting exclude along with visibility takes the combo row out of the grid's
					// size computation, so choosing production collapses the row instead of
					// leaving a gap; layout(true, true) then recomputes the nested layouts.
					comboCompositeGridData.exclude = inProduction;
					comboComposite.setVisible(!inProduction);
					contentComposite.layout(true, true);
					
					// Production needs no combo answer, so Next is enabled at once. Other stages
					// also need a combo choice; e.g. going from production back to learning with
					// nothing picked in the combo disables Next again.
					getNextButton().setEnabled(inProduction || !comboViewer.getSelection().isEmpty());
				}
			});
		}

		// second row of timeline
		comboComposite = toolkit.createComposite(timelineComposite);
		// Spans the three timeline columns and starts excluded from layout, so the row takes no
		// space until a stage other than production is picked.
		comboCompositeGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 3, 1);
		comboCompositeGridData.exclude = true;
		comboComposite.setLayoutData(comboCompositeGridData);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).extendedMargins(0, 0, 10, 10)
				.applyTo(comboComposite);

		Label comboLabel = UIHelper.createRegularLabel(comboComposite, 0, toolkit, "Timeline to Angular in production:");
		comboLabel.setFont(FontProvider.getInstance().getFont("SMALL_TITLE_FONT"));
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).applyTo(comboLabel);

		comboViewer = new ComboViewer(comboComposite);
		// The combo colours are set on every OS except macOS.
		if (!"macosx".equals(Platform.getOS())) {
			comboViewer.getCombo().setBackground(ColorProvider.getInstance().getColor("BACKGROUND"));
			comboViewer.getCombo().setForeground(ColorProvider.getInstance().getColor("WHITE_FG"));
		}
		comboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The cast holds because the viewer input below is an array of Answer only.
				return ((Answer) element).getLabel();
			}
		});
		comboViewer.setContentProvider(new ArrayContentProvider());
		comboViewer.setInput(new Answer[] { 
				new Answer("no-plan", "No plans"), 
				new Answer("imminently", "Imminently"),
				new Answer("3-months", "In 3 months"), 
				new Answer("6-months", "In 6 months"),
				new Answer("more-than-6mo", "Longer than 6 months") });
		comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Once a stage other than production is chosen, this combo is the remaining
				// answer, so any selection enables Next.
				getNextButton().setEnabled(!event.getSelection().isEmpty());
			}
		});
	}

	@Override
	protected void createButtonComposite(FormToolkit toolkit, Composite parent) {
		super.createButtonComposite(toolkit, parent);
		// Next starts disabled until the timeline, and where needed the combo, supply an answer.
		getNextButton().setEnabled(false);
	}
	
	@Override
	protected void switchToNextPage() {
		// send survey result
		if(expertise != null) {
			SurveyResult result;
			if ("production".equals(expertise)) {
				result = new SurveyResult(SURVEY_ID, expertise);
			} else {
				// Answers other than production carry the combo choice as a third value.
				// getFirstElement is non-null here because Next is enabled for these stages only
				// after a combo selection.
				result = new SurveyResult(SURVEY_ID, expertise, ((Answer) comboViewer.getStructuredSelection().getFirstElement()).getId());
			}
			SurveyService.getInstance().sendSurveyResult(result);
		}
		// switch page
		super.switchToNextPage();
	}

	public String getImageId() {
		return "materialdesign:angular";
	}




}
