/*
 * Transaction status constants keyed by integer code; the codes are sparse, not ordinal.
 */
package sb.exalla.enums

enum class MaxiPagoTransactionStatusResponse (val statusCode: Int) {
    APPROVED(0),
    DENIED(1),
    DENIED_FRAUD_OR_DUPLICATED(2),
    ANALYSIS(5),
    PARAM_ERROR(1024),
    INTERNAL_ERROR(2048);
}
