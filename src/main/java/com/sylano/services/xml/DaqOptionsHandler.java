/*
 * Turns an options XML document into an SCDaqOptions through SAX callbacks. Each Option element
 * becomes an SCOption collected into a list. Nested Value, data and limit elements are built into
 * objects that are attached to the current option when their end tag arrives. The handler keeps
 * one current object of each kind (option, value, data, limit), so a child element depends on the
 * element that created it having been seen first. lastElement remembers the latest closed element,
 * or an Option just opened, so that a Warning can tell which object its Text belongs to.
 */
package com.sylano.services.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class DaqOptionsHandler extends BaseSaxHandler {

    boolean flag = false;

    /**
     * Created at the Options start tag and handed to the inherited result at the Options end tag.
     */
    private ArrayList options;
    /**
     * Starts empty, so a Warning seen before any end tag matches none of the Warning branches.
     */
    private String lastElement = "";

    private SCLimit limit;
    private SCOption option;
    private SCOptionValue optionValue;
    private SCOptionData optionData;

    private String currentValue = null;
    final DaqOptionsParser parser;

    DaqOptionsHandler(final DaqOptionsParser parser) {
        this.parser = parser;
    }

    public final SCDaqOptions getDaqOptions() {
        return (SCDaqOptions)result;
    }

    @Override
	public final void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
	public final void endElement(String uri, String localName, String name)
        throws SAXException {
        super.endElement(uri, localName, name);
        lastElement = localName;
        // Only the first matching name acts, because the branches are exclusive; the Options end
        // passes the whole list collected since its start tag.
        if (localName.equals("Options")) {
            ((SCDaqOptions)result).setOptions(options);
        } else if (localName.equals("Option")) {
        	options.add(option);
        } else if (localName.equals("Value")) {
        	// Passes the value's getValue(), set from its Enum attribute at the start tag,
        	// together with the value object itself.
        	option.addValue(optionValue.getValue(), optionValue);
        } else if (localName.equals("data")) {
        	option.setData(optionData);
        } else if ((localName.equals("hlimits")) || (localName.equals("slimits"))) {
        	option.addLimit(limit);
        } 

    }

    @Override
	public final void startDocument() throws SAXException {
        super.startDocument();
        result = new SCDaqOptions();
    }

    @Override
	public final void startElement(String uri, String localName, String name,
    		Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equals("Options")) {
        	options = new ArrayList<SCOption>();
        } else if (localName.equals("Warning")) {
        	// Branches are tested in this order. A Warning right after a closed Value sets that
        	// value's warning. After any element whose name contains "lim" (hlimits, slimits,
        	// lwrlim, uprlim), it sets the limit's units. After a name containing "Option", which
        	// also matches "Options", it labels the option.
        	if (lastElement.equals("Value")) {
        		optionValue.setWarning(attributes.getValue("Text"));
        	} else if (lastElement.contains("lim")) {
        		limit.setUnits(attributes.getValue("Text"));
        	} else if (lastElement.contains("Option")) {
        		option.setLabel(attributes.getValue("Text"));
        	}
        } else if (localName.equals("Option")) {
        	option = new SCOption(attributes.getValue("Name"),
        			attributes.getValue("ShortTextName"),
        			attributes.getValue("LongTextName"),
        			attributes.getValue("Type"),
        			attributes.getValue("Enum"));
        	// Setting lastElement here lets a Warning that directly follows the Option start tag,
        	// before any child closes, become the option's label.
        	lastElement = localName;
        	String link = attributes.getValue("Link");
    		// The Link attribute is optional; when it is absent, the default value is left as
    		// SCOption set it.
    		if (link != null) option.setDefaultValue(link);
        } else if (localName.equals("Value")) {
           	optionValue = new SCOptionValue();
           	optionValue.setValue(attributes.getValue("Enum"));
           	optionValue.setName(attributes.getValue("Text"));
        } else if (localName.equals("data")) {
        	optionData = new SCOptionData();
        } else if (localName.equals("Units")) {
        	optionData.setUnits(attributes.getValue("Text"));
        } else if (localName.equals("Increment")) {
        	optionData.setIncrement(attributes.getValue("Float"));
        } else if (localName.equals("Current")) {
        	// Tries Float first, then Enum, then Text. With only Text present, the position is set
        	// to "0" and the text stays in currentValue.
        	currentValue = attributes.getValue("Float");
    		if (currentValue != null) optionData.setCurrent(currentValue);
    		else {
    			currentValue = attributes.getValue("Enum");
    			if (currentValue != null) optionData.setPosition(currentValue);
    			else {
    				currentValue = attributes.getValue("Text");
        			optionData.setPosition("0");
    			}
    		}
        } else if (localName.equals("hlimits")) {
        	limit = new SCLimit(LimitType.HARD);
        } else if (localName.equals("slimits")) {
        	limit = new SCLimit(LimitType.SOFT);
        } else if (localName.equals("lwrlim")) {
        	// Hard limits read their bound from the Float attribute and soft limits from the
        	// Formula attribute; the same rule applies to uprlim below.
        	if (limit.getType() == LimitType.HARD) limit.setMinimum(attributes.getValue("Float"));
        	else if (limit.getType() == LimitType.SOFT) limit.setMinimum(attributes.getValue("Formula"));
        } else if (localName.equals("uprlim")) { 
        	if (limit.getType() == LimitType.HARD) limit.setMaximum(attributes.getValue("Float"));
        	else if (limit.getType() == LimitType.SOFT) limit.setMaximum(attributes.getValue("Formula"));
        }
    }

}
