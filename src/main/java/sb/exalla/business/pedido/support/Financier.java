package sb.exalla.business.pedido.support;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Financier {

    /**
     * Aplica desconto sobre um valor e retorna um novo valor
     *
     * @param valor
     * @param percentual
     * @return valor - valor desconto
     */
    public static double applyDiscount(double valor, double percentual) {
        // Example: valor 200 and percentual 10 give 200 - 20 = 180.
        return valor - generateDiscountValue(valor, percentual);
    }

    /**
     * Aplica acréscimo sobre um valor e retorna um novo valor
     *
     * @param valor
     * @param percentual
     * @return valor + (valor * (percentual / 100d))
     */
    public static double applyIncrease(double valor, double percentual) {
        // Example: valor 200 and percentual 10 give 200 + 20 = 220.
        return valor + generateIncreaseValue(valor, percentual);
    }

    /**
     * Gera um valor de desconto baseado em uma porcentagem
     *
     * @param valor
     * @param percentual
     * @return valor * (percentual / 100d)
     */
    public static double generateDiscountValue(double valor, double percentual) {
        return valor * genareteDecimalValueFromPercentage(percentual);
    }

    /**
     * Gera um valor de acréscimo baseado em uma porcentagem
     *
     * @param value
     * @param percentage
     * @return value * (percentage / 100d)
     */
    public static double generateIncreaseValue(double value, double percentage) {
        return value * genareteDecimalValueFromPercentage(percentage);
    }

    /**
     * Calculate lineal discount
     *
     * @param percentages values representing percentages
     * @return linealPercentageDiscount
     */
    public static double fatorDescontoPcicero(double[] percentages) {
        return calculeteDiscountFactor(percentages);
    }

    /**
     * Calculate lineal discount
     *
     * @param percentages percentages
     * @return linealPercentageDiscount
     */
    private static double calculeteDiscountFactor(double[] percentages) {

        // Needs at least seven entries, or ArrayIndexOutOfBoundsException is thrown; any extra
        // entries are ignored. Entries are fractions, not percents, unlike the rest of this class.
        // Example: {0.1, 0.1, 0, 0, 0, 0, 0} gives 0.9 * 0.9 = 0.81.
        return (1-percentages[0])
                * (1 - percentages[1])
                * (1 - percentages[2])
                * (1 - percentages[3])
                * (1 - percentages[4])
                * (1 - percentages[5])
                * (1 - percentages[6]);
    }

    /**
     * Round number half up to one decimal case
     *
     * @param number
     * @return a number rounded to one decimal case
     */
    public static double round1d(double number) {
        // BigDecimal.valueOf throws NumberFormatException for NaN or infinity.
        BigDecimal bigDecimal = BigDecimal.valueOf(number);
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Round number half up to two decimal cases
     *
     * @param number
     * @return a number rounded to two decimal cases
     */
    public static double round2d(double number) {
        // valueOf uses the double's shortest decimal string, so 2.675 rounds to 2.68; new
        // BigDecimal(2.675) would see 2.67499... and give 2.67.
        BigDecimal bigDecimal = BigDecimal.valueOf(number);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Round number half up to three decimal cases
     *
     * @param number
     * @return a number rounded to three decimal cases
     */
    public static double round3d(double number) {
        BigDecimal bigDecimal = BigDecimal.valueOf(number);
        return bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Round number half up to four decimal cases
     *
     * @param number
     * @return a number rounded to four decimal cases
     */
    public static double round4d(double number) {
        BigDecimal bigDecimal = BigDecimal.valueOf(number);
        return bigDecimal.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Formats the number as a String with the pattern '###0.00', rounding up
     *
     * @param number
     * @return a number rounded up to two decimal cases
     */
    public static String round2dUsingDecimalFormat(double number) {
        DecimalFormat df = new DecimalFormat("###0.00");
        // UP rounds away from zero: 1.231 gives "1.24" and -1.231 gives "-1.24". The decimal
        // separator follows the default locale, so it may be a comma.
        df.setRoundingMode(RoundingMode.UP);
        return df.format(number);
    }

    /**
     * @param percent
     * @return percent / 100
     */
    public static double genareteDecimalValueFromPercentage(double percent) {
        // Example: 15 gives 0.15.
        return percent / 100d;
    }

    /**
     * @param partialValue
     * @param totalValue
     * @return percent
     */
    public static double generatePercentage(double partialValue, double totalValue) {
        // A zero total returns 0 instead of a division by zero.
        if(totalValue == 0)
            return 0;

        // This is how far partialValue is below totalValue: 90 of 100 gives 10, and 110 of 100
        // gives -10.
        double diference = 1 - (partialValue / totalValue);
        double percentual = diference  * 100;
        return percentual;
    }
}
