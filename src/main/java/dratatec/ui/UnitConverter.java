package dratatec.ui;

/**
 * Picks a conversion by field type: 154 weight, 151 distance, 152 length, 156 glucose. Other types
 * pass values through unchanged.
 */
public final class UnitConverter {

	
	private int type = 0;
	
	public UnitConverter(int field_type)
	{
		type = field_type;
	}

	/*
	 * Convert a string value between the given unit and
	 * the default unit. A dir of 2 converts from the given
	 * unit to the default unit, any other value the reverse.
	 */
	public final String convert(String val, String unit, int dir)
	{
		String converted = val;
		switch (type) {
		case 154: {
			converted = convertWeight(val, unit, dir);
			break;
		}
		case 151: {
			converted = convertDistance(val, unit, dir);
			break;
		}
		case 152: {
			converted = convertLength(val, unit, dir);
			break;
		}
		case 156: {
			converted = convertGlucose(val, unit, dir);
			break;
		}
		default: {
			break;
		}
		}
		
		return converted;
	}
	
	private static String convertWeight(String value, String unit, int dir)
	{
		String from;
		String to;
		if (dir == 2) {
			from = unit;
			to = "lb";
		}
		else {
			from = "lb";
			to = unit;
		}
		
		// Empty values, unknown units and non-numeric text come back unchanged.
		if (value.length() == 0 || !(unit.equalsIgnoreCase("lb") || unit.equalsIgnoreCase("kg")))
			return value;
		
		try { 
			double db = Double.parseDouble(value); 

			if (from.equalsIgnoreCase(to)) {
				// no conversion
			}
			else if (from.equalsIgnoreCase("lb")) {
				// lb to kg
				db = db / 2.2;
			}
			else {
				// kg to lb
				db = db * 2.2;
			}
			
			// Truncates toward zero to two decimals: 100 lb to kg is 45.4545, kept as "45.45".
			// Values beyond about 21474836 clamp at the int range. Values of ten million or more
			// print in exponent form.
			db = db * 100;
			int i = (int) db; // truncate the decimal part
			db = (double) i / 100;
			
			value = Double.toString(db); 
		} 
		catch (Exception e) { 
			/* unable to convert */
		}

		return value;
	}

	private static String convertDistance(String value, String unit, int dir)
	{
		String from;
		String to;
		if (dir == 2) {
			from = unit;
			to = "km";
		}
		else {
			from = "km";
			to = unit;
		}
		
		if (value.length() == 0 || !(unit.equalsIgnoreCase("km") || unit.equalsIgnoreCase("mile")))
			return value;
		
		try { 
			double db = Double.parseDouble(value); 

			if (from.equalsIgnoreCase(to)) {
				// no conversion
			}
			else if (from.equalsIgnoreCase("mile")) {
				// miles to km
				db = db / 0.62;
			}
			else {
				// km to miles
				db = db * 0.62;
			}
			
			// 10 miles to km is 16.129, kept as "16.12".
			db = db * 100;
			int i = (int) db; // truncate the decimal part
			db = (double) i / 100;
			
			value = Double.toString(db); 
		} 
		catch (Exception e) { 
			/* unable to convert */
		}

		return value;
	}
	
	private static String convertLength(String value, String unit, int dir)
	{
		
		String from;
		String to;
		if (dir == 2) {
			from = unit;
			to = "cm";
		}
		else {
			from = "cm";
			to = unit;
		}
		
		if (value.length() == 0 || !(unit.equalsIgnoreCase("cm") || unit.equalsIgnoreCase("inch")))
			return value;

		try { 
			double db = Double.parseDouble(value); 

			if (from.equalsIgnoreCase(to)) {
				// no conversion
			}
			else if (from.equalsIgnoreCase("cm")) {
				// cm to inches
				db = db / 2.54;
			}
			else {
				// inches to cm
				db = db * 2.54;
			}
			
			// 1 cm to inches is 0.3937, kept as "0.39".
			db = db * 100;
			int i = (int) db; // truncate the decimal part
			db = (double) i / 100;
			
			value = Double.toString(db); 
		} 
		catch (Exception e) { 
			/* unable to convert */
		}

		return value;
	}

	private static String convertGlucose(String value, String unit, int dir)
	{
		// This unit check is case-sensitive, unlike the others.
		if ((unit.compareTo("mg/dl") != 0) && (unit.compareTo("mmol/l") != 0))
			return value;

		String from;
		String to;
		if (dir == 2) {
			from = unit;
			to = "mg/dl";
		}
		else {
			from = "mg/dl";
			to = unit;
		}
		
		if (value.length() == 0)
			return value;

		try { 
			double db = Double.parseDouble(value); 

			if (from.equalsIgnoreCase(to)) {
				// no conversion
			}
			else if (from.equalsIgnoreCase("mmol/l")) {
				// 5.5 mmol/l gives 99.0 mg/dl, and 100 mg/dl gives 5.55 mmol/l.
				db = db * 18.0;
			}
			else {
				db = db / 18.0;
			}
			
			db = db * 100;
			int i = (int) db; // truncate the decimal part
			db = (double) i / 100;
			
			value = Double.toString(db); 
		} 
		catch (Exception e) { 
			/* unable to convert */
		}

		return value;
	}
	
}
