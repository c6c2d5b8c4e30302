/*
 * Builds a three-tab Swing editor for a LightFilter, covering its lights, material and bumps, and
 * writes each control change back into that filter before calling preview(). setObject loads the
 * filter's values into the controls and assigns the filter field last. Every handler does nothing
 * while that field is null, and lightSelected relies on this to load a light's values without
 * writing them back. Selecting a light goes through valueChanged and lightSelected to refresh the
 * light sliders. The add, duplicate and delete buttons edit the list model and move the selection.
 * Slider values are scaled integers that stateChanged converts back into filter units.
 */
package com.jhlabs.image;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.VectorListModel;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.image.LightFilter.Light;
import com.jhlabs.math.ImageFunction2D;
import com.jhlabs.swing.SliderFactory;
import com.jhlabs.util.NameValue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LightFilterCustomizer extends PreviewFilterCustomizer implements ActionListener, ChangeListener, ItemListener, ListSelectionListener {

    private JSlider azimuth, elevation, diffuseReflectivity, specular, lightIntensity,
            shininess, reflectivity, bumpHeight, bumpSoftness, viewDistance, distance;
    /**
     * These light sliders are switched on or off by light type in lightSelected: centreX and
     * centreY for types 2 and above, coneAngle and focus only for type 3.
     */
    private JSlider centreX, centreY, coneAngle, focus;
    /**
     * The diffuse and specular wells are enabled only while the constant colour button is
     * selected.
     */
    private ColorWell diffuseColor;
    private ColorWell specularColor;
    private ColorWell lightColor;
    /**
     * The filter being edited. It is null until setObject finishes and is set to null while
     * lightSelected loads controls, so the null checks in the handlers turn control updates into
     * no-ops.
     */
    private LightFilter filter;
    /**
     * These form two button groups. The colour buttons map to colour source 0 and 1, and the bump
     * buttons map to bump source 0, 1 and 2.
     */
    private JRadioButton useImageColors, useConstantColors, useImageBumps, useAlphaBumps, useMapBumps, useBevelBumps;
    private JPanel colorPanel;
    private JButton textureButton;
    private JButton envButton;
    private JButton newPointButton, newDirButton, newSpotButton, deleteButton, duplicateButton;
    private JComboBox bumpCombo, envCombo;
    private JList lightList;
    private JTabbedPane tabbedPane;
    private JSlider margin;
    private JSlider cornerRadius;
    private JComboBox shapeCombo;
    private JComboBox bevelCombo;
    /**
     * The model for lightList is built from filter.getLights() in setObject, and doNew and
     * doDelete add and remove lights through it.
     */
    private VectorListModel model;
    /**
     * Every tool button shares these zero margins, so the icon fills the button.
     */
    private Insets noInsets = new Insets( 0, 0, 0, 0 );

    /**
     * Builds the three tabs and registers this object on every control. All edits arrive in
     * stateChanged, itemStateChanged, actionPerformed or valueChanged, where they are told apart
     * by source. The controls keep their initial values until setObject is called.
     */
    public LightFilterCustomizer() {
        tabbedPane = new JTabbedPane();
        JPanel lightPanel = new JPanel();
        lightPanel.setLayout( new BorderLayout() );
        JPanel listPanel = new JPanel();
        listPanel.setLayout( new BorderLayout() );
        lightPanel.add( listPanel, BorderLayout.WEST );
        lightList = new JList();
        lightList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // Selection changes reach valueChanged, which reloads the light sliders from the newly
        // selected light.
        lightList.getSelectionModel().addListSelectionListener( this );
        JScrollPane scrollPane = new JScrollPane( lightList );
        scrollPane.setSize( 200, 50 );
        listPanel.add( scrollPane, BorderLayout.CENTER );
        JPanel buttonPanel = new JPanel();
        buttonPanel.add( newPointButton = makeButton( "pointlight.gif", Messages.getString("LightFilterCustomizer_button_Create_a_new_point_light") ) ); //$NON-NLS-1$ //$NON-NLS-2$
        buttonPanel.add( newDirButton = makeButton( "distantlight.gif", Messages.getString("LightFilterCustomizer_button_Create_a_new_distant_light") ) ); //$NON-NLS-1$ //$NON-NLS-2$
        buttonPanel.add( newSpotButton = makeButton( "spotlight.gif", Messages.getString("LightFilterCustomizer_button_Create_a_new_spot_light") ) ); //$NON-NLS-1$ //$NON-NLS-2$
        buttonPanel.add( duplicateButton = makeButton( "duplicate.gif", Messages.getString("LightFilterCustomizer_button_Duplicate_the_selected_light") ) ); //$NON-NLS-1$ //$NON-NLS-2$
        buttonPanel.add( deleteButton = makeButton( "trash.gif", Messages.getString("LightFilterCustomizer_button_Remove_the_selected_light") ) ); //$NON-NLS-1$ //$NON-NLS-2$
        listPanel.add( buttonPanel, BorderLayout.SOUTH );
        
        JPanel panel = new JPanel();
        lightPanel.add( panel, BorderLayout.EAST );
        // Two columns hold each label and its control, and column 1 takes the extra width.
        SuperGridLayout sgl = new SuperGridLayout( 0, 2 );
        sgl.setColWeight( 1, 1 );
        panel.setLayout( sgl );
 
        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Direction"), SwingConstants.RIGHT ) ); //$NON-NLS-1$
        panel.add( azimuth = SliderFactory.create360AngleSlider() );
        azimuth.setPaintLabels( false );
        azimuth.addChangeListener( this );
        
        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Elevation"), SwingConstants.RIGHT ) ); //$NON-NLS-1$
        panel.add( elevation = SliderFactory.create90AngleSlider() );
        elevation.setPaintLabels( false );
        elevation.addChangeListener( this );
        
        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Distance"), SwingConstants.RIGHT ) ); //$NON-NLS-1$
        panel.add( distance = SliderFactory.createPercentageSlider() );
        distance.setPaintLabels( false );
        distance.addChangeListener( this );

        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Intensity"), SwingConstants.RIGHT ) ); //$NON-NLS-1$
        panel.add( lightIntensity = SliderFactory.createPercentageSlider() );
        lightIntensity.setPaintLabels( false );
        lightIntensity.addChangeListener( this );
        
        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_X"), SwingConstants.RIGHT ) ); //$NON-NLS-1$
        panel.add( centreX = SliderFactory.createPercentageSlider() );
        centreX.setPaintLabels( false );
        centreX.addChangeListener( this );
        
        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Y"), SwingConstants.RIGHT ) ); //$NON-NLS-1$
        panel.add( centreY = SliderFactory.createPercentageSlider() );
        centreY.setPaintLabels( false );
        centreY.addChangeListener( this );
        
        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Cone_Angle"), SwingConstants.RIGHT ) ); //$NON-NLS-1$
        panel.add( coneAngle = SliderFactory.create90AngleSlider() );
        coneAngle.setPaintLabels( false );
        coneAngle.addChangeListener( this );
        
        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Focus"), SwingConstants.RIGHT ) ); //$NON-NLS-1$
        // Focus runs from 0 to 100 and is divided by 100 in stateChanged, so a slider value of 50
        // gives a focus of 0.5.
        panel.add( focus = new JSlider( JSlider.HORIZONTAL, 0, 100, 0 ) );
        focus.setPaintTicks( true );
        focus.setMajorTickSpacing( 50 );
        focus.setMinorTickSpacing( 10 );
        focus.addChangeListener( this );

        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Color"), SwingConstants.RIGHT ) ); //$NON-NLS-1$
        JPanel lightColorPanel = new JPanel();
        lightColorPanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
        panel.add( lightColorPanel );
        lightColorPanel.add( lightColor = new ColorWell() );
        lightColor.addChangeListener( this );
        
        tabbedPane.addTab( Messages.getString("LightFilterCustomizer_label_Lights"), lightPanel ); //$NON-NLS-1$
        
        JPanel materialPanel = new JPanel();
        materialPanel.setLayout( new BorderLayout() );
        JPanel paragraphPanel = new JPanel();
        paragraphPanel.setLayout( new ParagraphLayout() );
        ButtonGroup group = new ButtonGroup();
        // NEW_PARAGRAPH starts a labelled row, and NEW_LINE places the next radio button under the
        // previous one in the same row.
        paragraphPanel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Color_from"), SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH ); //$NON-NLS-1$
        paragraphPanel.add( useImageColors = new JRadioButton( Messages.getString("LightFilterCustomizer_radioButton_Source_Image") ) ); //$NON-NLS-1$
        useImageColors.addChangeListener( this );
        group.add( useImageColors );
        paragraphPanel.add( useConstantColors = new JRadioButton( Messages.getString("LightFilterCustomizer_radioButton_Constant_Color") ), ParagraphLayout.NEW_LINE ); //$NON-NLS-1$
        useConstantColors.addChangeListener( this );
        group.add( useConstantColors );
        paragraphPanel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Diffuse_Color"), SwingConstants.RIGHT ) ); //$NON-NLS-1$
        paragraphPanel.add( diffuseColor = new ColorWell() );
        diffuseColor.addChangeListener( this );
        paragraphPanel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Specular_Color"), SwingConstants.RIGHT ) ); //$NON-NLS-1$
        paragraphPanel.add( specularColor = new ColorWell() );
        specularColor.addChangeListener( this );
        materialPanel.add( paragraphPanel, BorderLayout.NORTH );
        panel = new JPanel();
        panel.setLayout( new ParagraphLayout() );
        materialPanel.add( panel, BorderLayout.CENTER );
        
        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Shininess"), SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH ); //$NON-NLS-1$
        panel.add( shininess = SliderFactory.createPercentageSlider() );
        shininess.setPaintLabels( false );
        shininess.addChangeListener( this );
        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Reflectivity"), SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH ); //$NON-NLS-1$
        panel.add( reflectivity = SliderFactory.createPercentageSlider() );
        reflectivity.setPaintLabels( false );
        reflectivity.addChangeListener( this );
        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Environment_Map"), SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH ); //$NON-NLS-1$
        // Filled in setObject from the filter context's images; choosing an entry sets the
        // filter's environment map.
        panel.add( envCombo = new JComboBox() );
        envCombo.addItemListener( this );

        tabbedPane.addTab( Messages.getString("LightFilterCustomizer_tab_material"), materialPanel ); //$NON-NLS-1$

        panel = new JPanel();
        panel.setLayout( new ParagraphLayout() );
        group = new ButtonGroup();
        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Bumps_from"), SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH ); //$NON-NLS-1$
        panel.add( useImageBumps = new JRadioButton( Messages.getString("LightFilterCustomizer_radioButton_From_Image") ) ); //$NON-NLS-1$
        useImageBumps.addChangeListener( this );
        group.add( useImageBumps );
        panel.add( useAlphaBumps = new JRadioButton( Messages.getString("LightFilterCustomizer_radioButton_From_Image_Trasnaparency") ), ParagraphLayout.NEW_LINE ); //$NON-NLS-1$
        useAlphaBumps.addChangeListener( this );
        group.add( useAlphaBumps );
        panel.add( useMapBumps = new JRadioButton( Messages.getString("LightFilterCustomizer_radioButton_From_Bump_Map") ), ParagraphLayout.NEW_LINE ); //$NON-NLS-1$
        useMapBumps.addChangeListener( this );
        group.add( useMapBumps );
        // Lists the same images as envCombo; choosing one builds a bump function from that layer's
        // image.
        panel.add( bumpCombo = new JComboBox() );
        bumpCombo.addItemListener( this );

        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Bump_Height"), SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH ); //$NON-NLS-1$
        // Holds the bump height times 100, so the range -500 to 500 covers heights -5 to 5; for
        // example, 150 means 1.5.
        panel.add( bumpHeight = new JSlider( JSlider.HORIZONTAL, -500, 500, 0 ) );
        bumpHeight.setPaintTicks( true );
        bumpHeight.setMajorTickSpacing( 250 );
        bumpHeight.setMinorTickSpacing( 50 );
        bumpHeight.setPaintLabels( true );
        bumpHeight.addChangeListener( this );

        panel.add( new JLabel( Messages.getString("LightFilterCustomizer_label_Bump_Softness"), SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH ); //$NON-NLS-1$
        // Softness is not scaled, so the slider value goes straight to setBumpSoftness.
        panel.add( bumpSoftness = new JSlider( JSlider.HORIZONTAL, 0, 100, 0 ) );
        bumpSoftness.setPaintTicks( true );
        bumpSoftness.setMajorTickSpacing( 100 );
        bumpSoftness.setMinorTickSpacing( 10 );
        bumpSoftness.setPaintLabels( true );
        bumpSoftness.addChangeListener( this );

        tabbedPane.addTab( Messages.getString("LightFilterCustomizer_tab_Bumps"), panel ); //$NON-NLS-1$

        add( tabbedPane, BorderLayout.CENTER );
        // Opens on the lights tab.
        tabbedPane.setSelectedIndex( 0 );
    }

    /**
     * Creates an icon-only tool button whose clicks go to actionPerformed; the client property
     * asks the Quaqua look and feel for a square style.
     */
    private JButton makeButton( String icon, String tooltip ) {
        JButton button = new JButton( getImage( icon ) );
        button.setToolTipText( tooltip );
        button.putClientProperty( "Quaqua.Button.style", "square" ); //$NON-NLS-1$ //$NON-NLS-2$
        button.setMargin( noInsets );
        button.addActionListener( this );
        return button;
    }
    
    /**
     * getResource resolves the name relative to this class's package and returns null when no such
     * file exists.
     */
    private ImageIcon getImage( String name ) {
    	return new ImageIcon( getClass().getResource( name ) );
    }

    @Override
    public void setObject( Object o ) {
        super.setObject( o );
        LightFilter filter = (LightFilter) o;
        lightList.setModel( model = new VectorListModel( filter.getLights() ) );
        lightList.setSelectedIndex( 0 );
        // The shininess slider holds the highlight times 10, so a highlight of 2.5 shows as 25;
        // the reflectivity slider holds reflectivity times 100.
        shininess.setValue( (int) (filter.material.highlight * 10.0) );
        reflectivity.setValue( (int) (filter.material.reflectivity * 100.0) );
        // Colour source 0 selects the image colours button and 1 selects constant colour; any
        // other value leaves both buttons as they were.
        switch ( filter.getColorSource() ) {
        case 0:
            useImageColors.setSelected( true );
            break;
        case 1:
            useConstantColors.setSelected( true );
            break;
        default:
            break;
        }
        // Bump sources 0, 1 and 2 select the image, alpha and map buttons; other values change no
        // selection.
        switch ( filter.getBumpSource() ) {
        case 0:
            useImageBumps.setSelected( true );
            break;
        case 1:
            useAlphaBumps.setSelected( true );
            break;
        case 2:
            useMapBumps.setSelected( true );
            break;
        default:
            break;
        }
        // For example, a bump height of 1.5 becomes 150; the int cast drops anything finer than
        // one slider step.
        bumpHeight.setValue( (int) (filter.getBumpHeight() * 100.0) );
        bumpSoftness.setValue( (int) filter.getBumpSoftness() );
        // The custom diffuse and specular colours only apply to a constant colour source, so their
        // wells follow that button.
        diffuseColor.setEnabled( useConstantColors.isSelected() );
        specularColor.setEnabled( useConstantColors.isSelected() );

        // Both combos are refilled with the same NameValue entries from filterContext, whose
        // values itemStateChanged casts to Layer. With no context the combos stay empty. Adding
        // the first item can select it and fire itemStateChanged.
        bumpCombo.removeAllItems();
        envCombo.removeAllItems();
        if ( filterContext != null ) {
            Iterator it = filterContext.getImages();
            while ( it.hasNext() ) {
                NameValue nv = (NameValue) it.next();
                bumpCombo.addItem( nv );
                envCombo.addItem( nv );
            }
        }
        // Assigned last, so on the first call the handlers' null guards ignore events raised while
        // the controls were being loaded.
        this.filter = filter;
    }

    /**
     * Handles slider, radio button and colour well changes: it converts the scaled control value
     * back into filter or light units, then calls preview.
     */
    public void stateChanged( ChangeEvent e ) {
        if ( filter != null ) {
            Object source = e.getSource();
            // Intermediate drag positions are skipped, so the filter is updated and previewed
            // once, when the slider is released.
            if ( source instanceof JSlider && ((JSlider) source).getValueIsAdjusting() )
                return;
            // A change in a button group fires for both the deselected and the selected button,
            // and only the newly selected one is handled.
            if ( source instanceof JRadioButton && !((JRadioButton) source).isSelected() )
                return;
            Light light = selectedLight();
            if ( source == reflectivity )
                filter.material.reflectivity = (float) reflectivity.getValue() / 100.0f;
            else if ( source == shininess )
                filter.material.highlight = (float) shininess.getValue() / 10.0f;
            else if ( source == useImageColors || source == useConstantColors ) {
                // Image colours give colour source 0; constant colour gives 1.
                filter.setColorSource( useImageColors.isSelected() ? 0 : 1 );
                diffuseColor.setEnabled( useConstantColors.isSelected() );
                specularColor.setEnabled( useConstantColors.isSelected() );
            } else if ( source == bumpHeight )
                filter.setBumpHeight( (float) bumpHeight.getValue() / 100.0f );
            else if ( source == bumpSoftness )
                filter.setBumpSoftness( bumpSoftness.getValue() );
            else if ( source == diffuseColor )
                filter.material.diffuseColor = diffuseColor.getRGB();
            else if ( source == specularColor )
                filter.material.specularColor = specularColor.getRGB();
            else if ( source == useImageBumps || source == useAlphaBumps || source == useMapBumps || source == useBevelBumps ) {
                // The bump source comes from whichever button in the group is selected: image
                // gives 0, alpha 1, map 2, and anything else 3.
                filter.setBumpSource( useImageBumps.isSelected() ? 0 : useAlphaBumps.isSelected() ? 1 : useMapBumps.isSelected() ? 2 : 3 );
            } else {
                // Light sliders only act when a light is selected; with no selection the change is
                // dropped, but preview still runs.
                if ( light != null ) {
                    // Angles go from degrees to radians, so 90 becomes PI/2. Distance is the
                    // slider value times 10, so 50 gives 500. Intensity, centre and focus are the
                    // slider value divided by 100.
                    if ( source == azimuth )
                        light.setAzimuth( azimuth.getValue() * (float) Math.PI / 180 );
                    else if ( source == elevation )
                        light.setElevation( elevation.getValue() * (float) Math.PI / 180 );
                    else if ( source == distance )
                        light.setDistance( distance.getValue() * 10.0f );
                    else if ( source == lightIntensity )
                        light.setIntensity( lightIntensity.getValue() / 100.0f );
                    else if ( source == centreX )
                        light.setCentreX( centreX.getValue() / 100.0f );
                    else if ( source == centreY )
                        light.setCentreY( centreY.getValue() / 100.0f );
                    else if ( source == coneAngle )
                        light.setConeAngle( coneAngle.getValue() * (float) Math.PI / 180 );
                    else if ( source == focus )
                        light.setFocus( focus.getValue() / 100.0f );
                    else if ( source == lightColor )
                        light.setColor( lightColor.getRGB() );
                }
            }
            preview();
        }
    }

    /**
     * Handles combo selections by turning the chosen layer's image into a bump function or an
     * environment map. A null selection, as when a combo has just been emptied, returns early. A
     * layer with no image leaves the filter unchanged.
     */
    public void itemStateChanged( ItemEvent e ) {
        Object source = e.getSource();
        if ( filter != null ) {
            if ( source == bumpCombo ) {
                NameValue nv = (NameValue) bumpCombo.getSelectedItem();
                if ( nv == null )
                    return;
                BufferedImage texture = ((Layer) nv.getValue()).getImage();
                if ( texture != null ) {
                    ImageFunction2D function = new ImageFunction2D( texture, 2, false );
                    filter.setBumpFunction( function );
                    preview();
                }
            } else if ( source == envCombo ) {
                NameValue nv = (NameValue) envCombo.getSelectedItem();
                if ( nv == null )
                    return;
                BufferedImage texture = ((Layer) nv.getValue()).getImage();
                if ( texture != null ) {
                    ImageFunction2D function = new ImageFunction2D( texture, 2, false );
                    filter.setEnvironmentMap( texture );
                    preview();
                }
            }
            // Runs for every item event while a filter is attached, including deselection events
            // from the combos.
            preview();
        }
    }

    /**
     * Returns null when nothing is selected; the cast assumes every list entry is a Light.
     */
    private Light selectedLight() {
        return (Light) lightList.getSelectedValue();
    }

    public void valueChanged( ListSelectionEvent e ) {
        lightSelected();
    }
    
    /**
     * Enables the controls that apply to the selected light's type and copies the light's values
     * into them. Type 0 turns off direction and distance, centre needs type 2 or more, and cone
     * angle and focus need type 3. For example, an azimuth of PI shows as 180 and a distance of
     * 500 shows as 50.
     */
    private void lightSelected() {
        Light light = selectedLight();
        // Detach the filter so that updating the controls does not feed back into it
        LightFilter saveFilter = filter;
        // Each setValue below fires stateChanged, which returns at once while filter is null; the
        // saved reference is put back at the end.
        filter = null;
        if ( light != null ) {
            int i = lightList.getLeadSelectionIndex();
            int type = light.type;

            duplicateButton.setEnabled( true );
            deleteButton.setEnabled( true );
            azimuth.setEnabled( type != 0 );
            elevation.setEnabled( type != 0 );
            distance.setEnabled( type != 0 );
            centreX.setEnabled( type >= 2 );
            centreY.setEnabled( type >= 2 );
            coneAngle.setEnabled( type == 3 );
            focus.setEnabled( type == 3 );

            azimuth.setValue( (int) (light.getAzimuth() * 180 / Math.PI) );
            elevation.setValue( (int) (light.getElevation() * 180 / Math.PI) );
            distance.setValue( (int) (light.getDistance() / 10.0) );
            centreX.setValue( (int) (light.getCentreX() * 100.0) );
            centreY.setValue( (int) (light.getCentreY() * 100.0) );
            coneAngle.setValue( (int) (light.getConeAngle() * 180 / Math.PI) );
            focus.setValue( (int) (light.getFocus() * 100.0) );
            lightIntensity.setValue( (int) (light.getIntensity() * 100.0) );
            lightColor.setColor( new Color( light.getColor() ) );
        } else {
            // With no selection, duplicate and delete have nothing to act on.
            duplicateButton.setEnabled( false );
            deleteButton.setEnabled( false );
        }
        filter = saveFilter;
    }
    
    /**
     * Appends the light to the model and selects it, which loads its values into the sliders
     * through lightSelected, then previews.
     */
    private void doNew( Light light ) {
        Object[] lightTypes = { Messages.getString("LightFilterCustomizer_item_Ambient_Light"), Messages.getString("LightFilterCustomizer_item_Point_Light"), Messages.getString("LightFilterCustomizer_item_Spot_Light") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        model.addElement( light );
        int i = lightList.getModel().getSize() - 1;
        lightList.setSelectedIndex( i );
        lightList.ensureIndexIsVisible( i );
        preview();
    }
    
    /**
     * Removes the selected light and selects the entry now at its position, or the new last entry
     * if the last one was removed. For example, removing index 2 of 3 selects index 1; when the
     * list becomes empty, the index works out to -1.
     */
    private void doDelete() {
        Light light = selectedLight();
        if ( light != null ) {
            int index = lightList.getLeadSelectionIndex();
            model.removeElement( light );
            int size = lightList.getModel().getSize()-1;
            index = index <= size ? index : size;
            lightList.setSelectedIndex( index );
            lightList.ensureIndexIsVisible( index );
            preview();
        }
    }
    
    /**
     * Appends a clone of the selected light through doNew, which selects the copy and previews.
     */
    private void doDuplicate() {
        Light light = selectedLight();
        if ( light != null ) {
            light = (Light) light.clone();
            doNew( light );
        }
    }

    /**
     * Dispatches tool button clicks; new lights are created as inner instances of the current
     * filter.
     */
    public void actionPerformed( ActionEvent e ) {
        if ( filter != null ) {
            Object source = e.getSource();
            if ( source == deleteButton )
                doDelete();
            else if ( source == duplicateButton )
                doDuplicate();
            else if ( source == newPointButton )
                doNew( filter.new PointLight() );
            else if ( source == newDirButton )
                doNew( filter.new DistantLight() );
            else if ( source == newSpotButton )
                doNew( filter.new SpotLight() );
        }
    }
}
