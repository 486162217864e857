package annotated

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle

/**
 * The text of textRes. With a linkStr the text is a link drawn in color that calls onClick when
 * tapped; without one it is plain text. style is a TextDecoration for the link (e.g. underline) or
 * the TextAlign of the paragraph.
 */
@Composable
fun annotatedStringWithLink(
    textRes: Int,
    linkStr: String?,
    style: Any,
    color: Color,
    onClick: () -> Unit
): AnnotatedString {
    val text = stringResource(textRes)
    return buildAnnotatedString {
        withStyle(ParagraphStyle(textAlign = style as? TextAlign ?: TextAlign.Start)) {
            if (linkStr == null) {
                append(text)
            } else {
                val linkStyle = SpanStyle(color = color, textDecoration = style as? TextDecoration)
                withLink(LinkAnnotation.Clickable(linkStr, TextLinkStyles(linkStyle)) { onClick() }) {
                    append(text)
                }
            }
        }
    }
}
