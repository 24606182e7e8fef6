package mx.rendadex.techelkm.Recibir;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberValidator {
	/**
	 * Exactly ten digits, optionally preceded by +52. No other prefix or length passes.
	 */
	private static final String PHONE_NUMBER_REGEX = "^(\\+52\\d{10}|\\d{10})$";

	// Método para validar el número de teléfono
	public static void validatePhoneNumber(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Spaces and hyphens are stripped first, so "55 1234-5678" is checked as
				// "5512345678". An empty field is flagged as invalid.
				String phoneNumber = cleanNumber(s.toString());
				if (!isValidPhoneNumber(phoneNumber)) {
					Log.e("error", "No es valido!!");
					editText.setError("Número no válido. Formato válido: 1234567890");
				} else {
					editText.setError(null); // Limpia el mensaje de error
				}
			}
		});
	}

	// Método para comprobar si el número de teléfono es válido
	public static boolean isValidPhoneNumber(String phoneNumber) {
		// Cleaning here too lets callers pass raw text such as "+52 55 1234 5678".
		String cleanedNumber = cleanNumber(phoneNumber);
		Pattern pattern = Pattern.compile(PHONE_NUMBER_REGEX);
		Matcher matcher = pattern.matcher(cleanedNumber);
		return matcher.matches();
	}

	// Método para limpiar el número de teléfono
	private static String cleanNumber(String number) {
		// Eliminar espacios y guiones
		return number.replaceAll("\\s+", "").replaceAll("-", "").trim();
	}
}
