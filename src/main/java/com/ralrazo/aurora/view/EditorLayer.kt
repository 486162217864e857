package com.ralrazo.aurora.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.EditText
import android.widget.LinearLayout

import calendar.agenda.calendarplanner.agendaplanner.R

import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.MemoEditorActivity
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.editor.ElementType
import com.ralrazo.aurora.editor.entry.DiaryBodyAudio
import com.ralrazo.aurora.editor.entry.DiaryBodyImage
import com.ralrazo.aurora.editor.entry.DiaryBodyText
import com.ralrazo.aurora.editor.span.MyBulletSpan
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.MediaBean
import com.ralrazo.aurora.utils.EditTextLineUtils
import com.ralrazo.aurora.utils.HtmlUtils
import com.ralrazo.aurora.utils.LinkifyHelper

import app.bullet.BulletListInputFilter
import app.bullet.InputLengthFilter
import app.editor.bullet.TextChecks
import app.editor.span.BoldStyleHandler
import app.editor.span.ItalicStyleHandler
import app.editor.span.UnderlineStyleHandler
import app.recorder.AudioActionListener
import app.recorder.PlaybackListener
import intent.DensityUtils
import memo.widget.AudioWidget
import memo.widget.BaseWidget
import memo.widget.ImageWidget
import memo.widget.TitleWidget
import memo.widget.TodoWidget

import db.EditTextMenuListener
import db.EditorCallback
import db.EditorFocusListener
import db.ImageActionListener
import db.TextCountListener
import db.TextSelectionListener

import qa.EditTextAction
import qa.EditTextHandler

import html.HtmlSpanFormatter

import java.util.ArrayList

/**
 * 可编辑富文本图层容器（编辑器核心组件）
 *
 * 功能说明：
 * - 管理文字、图片、音频等多种内容块的展示与编辑
 * - 支持样式排版（加粗/斜体/下划线）
 * - 支持编辑/预览模式切换
 * - 支持图片、语音插入
 * - 支持焦点切换、文字输入、内容合并拆分
 *
 */
class EditorLayer : LinearLayout, TitleWidget.TitleEnterListener {

    // 创建时传入的上下文
    private lateinit var layerContext: Context

    // 字数变化监听 / 选区变化监听（通知外部）
    private var textCountChangeListener: TextCountListener? = null
    private var textSelectionChangeListener: TextSelectionListener? = null

    /**
     * Only 1 means preview; every other value is edit mode.
     */
    private var editMode = 0    // 当前编辑模式：1=预览模式（只读），其他=编辑模式
    /**
     * Cap on the combined length of the title and all text blocks, also used as each field's input
     * limit.
     */
    private val maxTextCount = 20000

    // 当前总字数
    var txtLength = 0
    /**
     * Written only through updateScrollTop; only the vertical offset is kept.
     */
    var scrollTop = 0
        private set

    lateinit var textWatcher: TextWatcher                               // 全局文本监听器
    private lateinit var focusChangeListener: OnFocusChangeListener     // 焦点变化监听
    lateinit var textAccessibilityDelegate: View.AccessibilityDelegate  // 无障碍（辅助功能）
    lateinit var keyListener: OnKeyListener                             // 键盘监听

    private var imageClickListener: ImageActionListener? = null     // 图片点击事件监听
    private var audioListener: AudioActionListener? = null  // 音频编辑事件总线（图层容器 → 外部）
    private var focusListener: EditorFocusListener? = null          // 焦点事件分发（给外部使用）

    private val inputHandlers = mutableListOf<EditTextAction>()
    /**
     * Content blocks in display order; the title is not included.
     */
    val inputWidgets = mutableListOf<BaseWidget>()

    var lastFocusEdit: EditText? = null
        private set
    var titleWidget: TitleWidget? = null
        private set

    var firstContentWidget: TodoWidget? = null
        private set

    private var widgetsEnabled = true

    constructor(context: Context) : super(context) {
        initLayer(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        initLayer(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initLayer(context)
    }

    /**
     * Last change kind seen by the watcher, passed on with selection events.
     */
    private var textUpdated = false

    private fun initLayer(context: Context) {
        this.layerContext = context
        clipChildren = false
        clipToPadding = false
        orientation = VERTICAL

        // Backspace删除事件
        keyListener = OnKeyListener { view, _, event ->
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                // The listener returns false so the key still reaches the EditText's default
                // handling.
                onBackspaceAtStart(view as EditText)
            }
            false
        }

        // 处理焦点事件
        focusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (hasFocus) {
                // Set only on gaining focus; losing focus keeps the field, so the style and insert
                // actions act on the last focused field.
                lastFocusEdit = v as EditText
            }
            val editorFocusListener = focusListener ?: return@OnFocusChangeListener
            // 焦点变化回调
            editorFocusListener.onFocusChange(v, hasFocus)
        }

        // 全局文本监听（处理文本插入、删除事件）
        textWatcher = object : TextWatcher {
            private var start = 0
            private var end = 0
            private var preStr: CharSequence? = null

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                preStr = s
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                this.start = start
                end = start + count
            }

            override fun afterTextChanged(s: Editable) {
                getEditTextMenuListener(this@EditorLayer)

                // end minus start is the count of characters just added, so zero (a pure removal)
                // goes to handleInsert and any added text goes to handleDelete. In each loop the
                // first handler that returns true consumes the change.
                if (end <= start) {
                    textUpdated = true
                    for (action in inputHandlers) {
                        if (action.beforeTextChange(lastFocusEdit, s, start, end)) break
                    }
                } else {
                    textUpdated = false
                    for (action in inputHandlers) {
                        if (action.afterTextChange(lastFocusEdit, s, start, end)) break
                    }
                }

                // 统计总字数，超出上限时截断
                TextChecks.ignoreSpanned(s, "delete")
                txtLength = getTextLength()
                if (txtLength > getMaxTextCount() && s === lastFocusEdit?.text) {
                    // Trims the excess from the characters just added to the focused field; text
                    // that was already there, such as loaded text over the cap, is kept. Example:
                    // total 20005 after typing 10 chars ending at 300 deletes 295..300, bringing
                    // the total back to 20000.
                    val cutEnd = minOf(end, s.length)
                    val cutStart = maxOf(cutEnd - (txtLength - getMaxTextCount()), start, 0)
                    if (cutStart < cutEnd) {
                        s.delete(cutStart, cutEnd)
                    }
                    txtLength = getTextLength()
                    DataReportUtils.reportEvent("memo_reachwordslimit")
                }
                // 通知外部字数变化
                val counter = textCountChangeListener ?: return
                counter.onTextCountChanged(txtLength)

            }
        }

        // 无障碍事件：选区变化时通知外部
        textAccessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                super.sendAccessibilityEvent(host, eventType)
                val listener = textSelectionChangeListener
                if (eventType == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED
                    && listener != null
                    && getTextLength() == txtLength
                ) {
                    listener.onTextSelectionChanged(textUpdated)
                }
            }
        }

        // 初始化输入处理器
        val delegate: EditorCallback = EditorLayerCallback()
        val handler: EditTextAction = EditTextHandler()
        handler.setListener(delegate)
        inputHandlers.clear()
        inputHandlers.add(handler)

    }

    fun getMaxTextCount(): Int {
        return maxTextCount
    }

    private fun getEditTextMenuListener(layer: EditorLayer): EditTextMenuListener? {
        return null
    }

    fun setEditTextMenuListener(callback: EditTextMenuListener?) {
    }

    // 应用加粗样式
    fun applyBoldStyle() {
        // Requires a focused field to have been recorded; the !! throws otherwise.
        val editText = lastFocusEdit!!
        val text = editText.editableText
        val start = editText.selectionStart
        val end = editText.selectionEnd
        if (isSelectionInvalid(start, end)) return
        val handler = BoldStyleHandler()
        handler.applyStyle(text, start, end)
    }

    // 应用下划线样式
    fun applyUnderlineStyle() {
        val editText = lastFocusEdit!!
        val text = editText.editableText
        val start = editText.selectionStart
        val end = editText.selectionEnd
        if (isSelectionInvalid(start, end)) return
        val handler = UnderlineStyleHandler()
        handler.applyStyle(text, start, end)
    }

    // 应用斜体样式
    fun applyItalicStyle() {
        val editText = lastFocusEdit!!
        val text = editText.editableText
        val start = editText.selectionStart
        val end = editText.selectionEnd
        if (isSelectionInvalid(start, end)) return
        val handler = ItalicStyleHandler()
        handler.applyStyle(text, start, end)
    }

    /**
     * 判断选区是否反向（开始、结束均有效且开始>结束）
     */
    private fun isSelectionInvalid(start: Int, end: Int): Boolean {
        // Only a reversed selection is rejected. A collapsed caret (start == end) or -1 still
        // reaches the style handler. Example: 5..2 returns true.
        return start >= 0 && end > 0 && start > end
    }


    fun onElementTypeChanged(type: ElementType?, data: Any? = null) {
    }

    fun insertAudioWidget(bean: MediaBean?): AudioWidget {
        // With no focused field, or with the title focused, media goes after the first content
        // field. The title and first content widget must already exist, or the !! throws.
        if (lastFocusEdit == null || titleWidget!!.editText == lastFocusEdit) {
            lastFocusEdit = firstContentWidget!!.editText
        }
        val editText = lastFocusEdit!!
        val fullText = editText.text

        // 获取当前输入控件位置
        val currentPos = findInputWidget(lastFocusEdit)!!
        val currentIndex = inputWidgets.indexOf(currentPos)
        // Child index right after the current block's view. Both new views are added at this same
        // index, so the one added second lands first: current, media, then the new text field.
        // This matches the order passed to insertInputWidgets below.
        val insertIndex = indexOfChild(currentPos.rootView) + 1

        // 🔸 情况1：完全没内容（空输入）
        if (fullText.isEmpty()) {
            // 创建一个新的文本输入控件
            val newText = createTextWidgetAt(insertIndex, "")
            // 创建一个新的音频控件
            val audioLayout = createAudioWidgetAt(insertIndex, bean)
            // Same order as the child views: media first, then the new empty text field.
            insertInputWidgets(currentIndex + 1, audioLayout, newText)
            return audioLayout
        }

        val cursorPos = lastFocusEdit!!.selectionStart

        val parts = TextChecks.splitSpansAt(fullText, cursorPos)
        val beforeText = parts[0]
        val afterText = parts[1]

        // 🔸 情况2：光标在尾部（afterText 为空）
        if (afterText.isEmpty()) {
            // 创建一个新的文本输入控件
            val newText = createTextWidgetAt(insertIndex, "")
            // 创建一个新的音频控件
            val audioLayout = createAudioWidgetAt(insertIndex, bean)
            insertInputWidgets(currentIndex + 1, audioLayout, newText)
            return audioLayout
        }

        // 🔸 情况3：光标前后都有内容，拆分原文并创建新的文本输入控件

        // 设置给当前 EditText 的 text
        lastFocusEdit!!.setText(beforeText)

        // 在中间添加一个新的文本输入控件
        val afterEdit = createTextWidgetAt(insertIndex, afterText)

        // createTextWidgetAt left the caret at the end of the moved text; put it at the start so
        // typing continues where the split happened.
        lastFocusEdit = afterEdit.editText
        lastFocusEdit?.requestFocus()
        lastFocusEdit?.setSelection(0, 0)

        // 在中间添加一个新的音频控件
        val audioLayout = createAudioWidgetAt(insertIndex, bean)

        // 更新 inputWidgets 顺序
        insertInputWidgets(currentIndex + 1, audioLayout, afterEdit)

        return audioLayout
    }

    fun insertImageWidget(list: ArrayList<MediaBean>): ImageWidget {
        if (lastFocusEdit == null || titleWidget!!.editText == lastFocusEdit) {
            lastFocusEdit = firstContentWidget!!.editText
        }
        val editableText = lastFocusEdit!!.editableText
        // 当前输入框的位置
        val currentPos = findInputWidget(lastFocusEdit)!!
        val currentIndex = inputWidgets.indexOf(currentPos)
        val insertIndex = indexOfChild(currentPos.rootView) + 1

        // 🔸 情况1：当前输入框为空
        if (editableText.isEmpty()) {
            // 创建一个新的文本输入控件
            val newText = createTextWidgetAt(insertIndex, "")
            // 创建一个新图片控件
            val imageWidget = createImageWidgetAt(insertIndex, list)
            insertInputWidgets(currentIndex + 1, imageWidget, newText)
            return imageWidget
        }
        val cursorPos = lastFocusEdit!!.selectionStart
        // A cursor at offset 0 is treated as the end, so the image goes after the whole text.
        // Example: cursor 0 in "abc" splits at 3, leaving afterText empty.
        val parts = TextChecks.splitSpansAt(editableText, if (cursorPos == 0) editableText.length else cursorPos)
        val beforeText = parts[0]
        val afterText = parts[1]

        // 🔸 情况2：光标在尾部（afterText 为空）
        if (afterText.isEmpty()) {
            // 创建一个新的文本输入控件
            val newText = createTextWidgetAt(insertIndex, "")
            // 创建一个新图片控件
            val imageWidget = createImageWidgetAt(insertIndex, list)
            insertInputWidgets(currentIndex + 1, imageWidget, newText)
            return imageWidget
        }

        // 🔸 情况3：光标前后都有内容，拆分原文并创建新的文本输入控件
        // 设置给当前 EditText 的 text
        lastFocusEdit?.setText(beforeText)

        // 在中间添加一个新的文本输入控件
        val afterEdit = createTextWidgetAt(insertIndex, afterText)
        lastFocusEdit = afterEdit.editText
        lastFocusEdit?.requestFocus()
        lastFocusEdit?.setSelection(0, 0)

        // 在中间添加一个新图片控件
        val imageWidget = createImageWidgetAt(insertIndex, list)

        insertInputWidgets(currentIndex + 1, imageWidget, afterEdit)
        return imageWidget
    }

    fun insertInputWidgets(position: Int, vararg newInputWidgets: BaseWidget) {
        // Clamps to 1..size. Example: with 3 widgets, 0 becomes 1 and 7 becomes 3 (append). Slot 0
        // is never taken by new widgets.
        var realPosition = position
        if (realPosition < 1) {
            realPosition = 1
        } else if (realPosition > inputWidgets.size) {
            realPosition = inputWidgets.size
        }
        for (widget in newInputWidgets) {
            inputWidgets.add(realPosition++, widget)
        }

        for (widget in inputWidgets) {
        }
    }

    fun mergeAudioWidget(audioWidget: AudioWidget) {
        val index = inputWidgets.indexOf(audioWidget)
        val prevIndex = index - 1
        val nextIndex = index + 1

        // Merging needs a neighbour on both sides; a block at either end of the list is left as
        // is.
        if (prevIndex < 0 || nextIndex >= inputWidgets.size) {
            return
        }

        val prevWidget = inputWidgets[prevIndex]
        val nextWidget = inputWidgets[nextIndex]

        if (prevWidget is TodoWidget && nextWidget is TodoWidget) {
            // 合并 EditText 文本
            val prevText = prevWidget.editText.text
            val nextText = nextWidget.editText.text

            // Caret goes to the old end of the previous text, i.e. the join point.
            val cusorPosition = prevText.length
            prevText.insert(prevText.length, nextText)

            // 删除 audio 和下一个 EditText
            removeInputWidget(audioWidget)
            removeInputWidget(nextWidget)

            // 聚焦合并后的 EditText
            lastFocusEdit = prevWidget.editText
            lastFocusEdit?.let {
                it.requestFocus()
                it.setSelection(cusorPosition, cusorPosition)
            }
        }
    }

    fun mergeImageWidget(imageWidget: ImageWidget) {
        // Continues only when removeLastImage() returns true; otherwise nothing is merged or
        // removed.
        if (!imageWidget.removeLastImage()) {
            return
        }

        val index = inputWidgets.indexOf(imageWidget)
        val prevIndex = index - 1
        val nextIndex = index + 1

        if (prevIndex < 0 || nextIndex >= inputWidgets.size) {
            return
        }

        val prevWidget = inputWidgets[prevIndex]
        val nextWidget = inputWidgets[nextIndex]

        if (prevWidget is TodoWidget && nextWidget is TodoWidget) {
            // 合并 EditText 文本
            val prevText = prevWidget.editText.text
            val nextText = nextWidget.editText.text
            val cursorPosition = prevText.length
            prevText.insert(prevText.length, nextText)

            // 删除图片和下一个 EditText
            removeInputWidget(imageWidget)
            removeInputWidget(nextWidget)

            // 聚焦合并后的 EditText
            lastFocusEdit = prevWidget.editText
            lastFocusEdit?.let {
                it.requestFocus()
                it.setSelection(cursorPosition, cursorPosition)
            }
        }
    }

    /**
     * Backspace 行为处理（若在段落开头按Backspace，尝试合并上一段内容）
     */
    fun onBackspaceAtStart(editText: EditText) {
        // Only a caret at offset 0 can merge. The key listener returns false, so the field's own
        // Backspace handling also runs.
        if (editText.selectionStart != 0) return

        val text = editText.text
        // A field that starts with a newline or space loses that blank first, instead of merging
        // blocks.
        if (text.startsWith("\n") || text.startsWith(" ")) {
            text.delete(0, 1)
            return
        }

        val currentWidget = findInputWidget(editText)
        val currentIndex = if (currentWidget != null) inputWidgets.indexOf(currentWidget) else -1

        if (currentIndex < 0 || currentIndex >= inputWidgets.size) return

        val lineText = editText.text
        val lineIndex = EditTextLineUtils.getCurrentLineIndex(editText)
        val spans = lineText.getSpans(
            EditTextLineUtils.getLineStartOffset(editText, lineIndex),
            EditTextLineUtils.getLineEndOffset(editText, lineIndex),
            MyBulletSpan::class.java
        )
        // Backspace at a bulleted line only strips the bullet spans and stops there.
        if (spans != null && spans.isNotEmpty()) {
            for (span in spans) {
                span.removeAllSpans(lineText)
            }
            return
        }

        // The first content block has nothing before it in inputWidgets; the title is not part of
        // that list.
        if (currentIndex == 0) return
        val previousWidget = inputWidgets[currentIndex - 1]

        if (previousWidget is AudioWidget) {
            mergeAudioWidget(previousWidget)
            return
        }

        if (previousWidget is ImageWidget) {
            mergeImageWidget(previousWidget)
            return
        }

        if (previousWidget is TodoWidget) {
            val currentText = editText.text
            val previousEditText = previousWidget.editText
            val previousText = previousEditText.text
            val cursorPosition = previousText.length
            // Caret is placed at the previous text's old length, i.e. where the two texts join.
            removeInputWidget(inputWidgets[currentIndex])
            previousText.insert(cursorPosition, currentText)
            previousEditText.requestFocus()
            previousEditText.setSelection(cursorPosition, cursorPosition)
            lastFocusEdit = previousEditText
        }
    }

    private fun createTopMarginParams(topMarginDp: Int): LinearLayout.LayoutParams {
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = DensityUtils.dp2px(topMarginDp)
        return params
    }

    fun removeInputWidget(inputWidget: BaseWidget) {
        removeView(inputWidget.rootView)
        inputWidgets.remove(inputWidget)
    }

    fun createTextWidget(text: DiaryBodyText?): TodoWidget {
        val todoWidget = TodoWidget(getContext(), this, isPreviewMode(), focusChangeListener)
        addInputWidget(todoWidget)

        todoWidget.editText.hint = if (context != null && !isPreviewMode()) context.getString(R.string.editor_content_hint) else ""
        todoWidget.editText.setOnKeyListener(keyListener)
        todoWidget.editText.addTextChangedListener(textWatcher)
        todoWidget.editText.accessibilityDelegate = textAccessibilityDelegate
        todoWidget.editText.onFocusChangeListener = focusChangeListener

        if (text != null) {
            val ssb = HtmlSpanFormatter.fromHtml(text.gravity, text.contentHtml)
            TextChecks.ignoreSpanned(ssb, "fromHtml")
            // In preview setText is not called; the field gets text only through LinkifyHelper,
            // which runs only when the context is a MemoEditorActivity.
            if (isPreviewMode()) {
                // Non-HTML content is shown as its raw string instead of the parsed spans.
                val sb = if (HtmlUtils.isHtml(text.contentHtml)) ssb else SpannableStringBuilder(text.contentHtml)
                if (layerContext is MemoEditorActivity) {
                    LinkifyHelper.linkify(layerContext as MemoEditorActivity, layerContext as MemoEditorActivity, todoWidget.editText, sb)
                }
            } else {
                todoWidget.editText.setText(ssb)
            }

            // key keeps the plain text and savedText the HTML as loaded.
            todoWidget.key = ssb.toString()
            todoWidget.savedText = text.contentHtml

            // Loaded text longer than the cap raises this field's limit to its own length, so the
            // filter does not block it. Example: 25000 chars gives a 25000 limit.
            if (ssb.length > maxTextCount) {
                todoWidget.editText.filters = arrayOf<InputFilter>(BulletListInputFilter(), InputLengthFilter(layerContext, ssb.length))
            } else {
                todoWidget.editText.filters = arrayOf<InputFilter>(BulletListInputFilter(), InputLengthFilter(layerContext, maxTextCount))
            }
        } else {
            todoWidget.editText.filters = arrayOf<InputFilter>(BulletListInputFilter(), InputLengthFilter(layerContext, maxTextCount))
        }

        addView(todoWidget.rootView)

        lastFocusEdit = todoWidget.editText
        return todoWidget
    }

    fun createTextWidgetAt(i: Int, content: CharSequence?): TodoWidget {
        var todoWidget: TodoWidget = TodoWidget(getContext(), this, isPreviewMode(), focusChangeListener)
        if (content != null && content.isNotEmpty()) {
            todoWidget.editText.setText(content)
            // Moved text over the cap gets its length plus 100 as the limit. Example: 20500 chars
            // gives 20600.
            if (content.length > maxTextCount) {
                todoWidget.editText.filters = arrayOf<InputFilter>(BulletListInputFilter(), InputLengthFilter(layerContext, content.length + 100))
            } else {
                todoWidget.editText.filters = arrayOf<InputFilter>(BulletListInputFilter(), InputLengthFilter(layerContext, maxTextCount))
            }
        } else {
            todoWidget.editText.filters = arrayOf<InputFilter>(BulletListInputFilter(), InputLengthFilter(layerContext, maxTextCount))
        }

        todoWidget.editText.hint = if (context != null && !isPreviewMode()) context.getString(R.string.editor_content_hint) else ""
        todoWidget.editText.setOnKeyListener(keyListener)
        todoWidget.editText.addTextChangedListener(textWatcher)
        todoWidget.editText.accessibilityDelegate = textAccessibilityDelegate
        todoWidget.editText.onFocusChangeListener = focusChangeListener
        addView(todoWidget.rootView, i, createTopMarginParams(0))

        lastFocusEdit = todoWidget.editText
        lastFocusEdit?.requestFocus()
        // content must be non-null; callers here pass "" for an empty field.
        lastFocusEdit?.setSelection(content!!.length, content.length)

        // Blocks inserted while in preview start disabled, like the rest.
        if (!widgetsEnabled) {
            applyEditableState(todoWidget.editText)
        }
        return todoWidget
    }

    fun createAudioWidget(info: DiaryBodyAudio?, diaryEntity: MemoEntity?): AudioWidget {
        // The appending create* methods register the widget in inputWidgets themselves. The *At
        // variants do not, so their callers must call insertInputWidgets to keep the list in step
        // with the child views.
        val audioWidget = AudioWidget(getContext(), this, isPreviewMode(), info, diaryEntity)
        addInputWidget(audioWidget)
        audioWidget.setListener(object : AudioActionListener {
            override fun onSeek(widget: PlaybackListener, progress: Int) {
                if (audioListener != null) {
                    audioListener!!.onSeek(widget, progress)
                }
            }

            override fun onItemClick(widget: PlaybackListener) {
                if (audioListener != null) {
                    audioListener!!.onItemClick(widget)
                }
                onElementTypeChanged(ElementType.AUDIO)
            }

            override fun onPlayClick(widget: PlaybackListener) {
                if (audioListener != null) {
                    audioListener!!.onPlayClick(widget)
                }
            }

            override fun onDeleteClick(widget: PlaybackListener, bean: MediaBean) {
                if (audioListener != null) {
                    audioListener!!.onDeleteClick(widget, bean)
                }
            }
        })
        addView(audioWidget.rootView)
        return audioWidget
    }

    fun createAudioWidgetAt(i: Int, bean: MediaBean?): AudioWidget {
        val audioWidget = AudioWidget(getContext(), this, isPreviewMode(), bean)
        audioWidget.setListener(object : AudioActionListener {
            override fun onSeek(widget: PlaybackListener, progress: Int) {
                if (audioListener != null) {
                    audioListener!!.onSeek(widget, progress)
                }
            }

            override fun onItemClick(widget: PlaybackListener) {
                if (audioListener != null) {
                    audioListener!!.onItemClick(widget)
                }
                onElementTypeChanged(ElementType.AUDIO)
            }

            override fun onPlayClick(widget: PlaybackListener) {
                if (audioListener != null) {
                    audioListener!!.onPlayClick(widget)
                }
            }

            override fun onDeleteClick(widget: PlaybackListener, bean: MediaBean) {
                if (audioListener != null) {
                    audioListener!!.onDeleteClick(widget, bean)
                }
            }
        })
        addView(audioWidget.rootView, i)
        return audioWidget
    }

    fun createImageWidget(diaryBodyImage: DiaryBodyImage): ImageWidget {
        val imageWidget = ImageWidget(layerContext, this, isPreviewMode(), diaryBodyImage)
        addInputWidget(imageWidget)
        val images = imageWidget.getImageLayout()
        if (images != null) {
            images.setOnTouchListener { v: View?, event: MotionEvent? ->
                onElementTypeChanged(ElementType.PICS)
                true
            }

            // Images after splitIndex move into a new image widget placed after a new empty text
            // field. Example: 5 images, split at 1, moves images 2..4.
            images.setSplitImageWidgetListener { splitIndex: Int ->
                @Suppress("UNCHECKED_CAST")
                val entries = imageWidget.entryList as List<MediaBean>
                val newList = entries.subList(splitIndex + 1, entries.size)
                imageWidget.removeImagesAfter(splitIndex)
                val imageIndex = inputWidgets.indexOf(imageWidget)
                // Used as a child-view index, two past the image's position in inputWidgets.
                val textIndex = imageIndex + 2
                insertInputWidgets(imageIndex + 1, createTextWidgetAt(textIndex, ""), createImageWidgetAt(textIndex + 1, ArrayList(newList)))
            }
        }
        imageWidget.setListener(object : ImageActionListener {
            override fun onImageClick(widget: ImageWidget?, bean: MediaBean, position: Int) {
                if (imageClickListener != null) {
                    imageClickListener!!.onImageClick(widget, bean, position)
                }
            }
        })
        addView(imageWidget.rootView)
        return imageWidget
    }

    fun createImageWidgetAt(index: Int, beans: ArrayList<MediaBean>?): ImageWidget {
        val imageWidget = ImageWidget(getContext(), this, isPreviewMode(), beans)
        val images = imageWidget.getImageLayout()
        if (images != null) {
            images.setOnTouchListener { v: View?, event: MotionEvent? ->
                onElementTypeChanged(ElementType.PICS)
                true
            }

            images.setSplitImageWidgetListener { splitIndex: Int ->
                @Suppress("UNCHECKED_CAST")
                val entries = imageWidget.entryList as List<MediaBean>
                val newList = entries.subList(splitIndex + 1, entries.size)
                imageWidget.removeImagesAfter(splitIndex)
                // The new text field is added one child slot after index and the moved images two
                // slots after.
                insertInputWidgets(index, createTextWidgetAt(index + 1, ""), createImageWidgetAt(index + 2, ArrayList(newList)))
            }
        }
        imageWidget.setListener(object : ImageActionListener {
            override fun onImageClick(widget: ImageWidget?, bean: MediaBean, position: Int) {
                if (imageClickListener != null) {
                    imageClickListener!!.onImageClick(widget, bean, position)
                }
            }
        })
        addView(imageWidget.rootView, index)
        return imageWidget
    }

    fun addInputWidget(widget: BaseWidget) {
        inputWidgets.add(widget)
    }

    /**
     * 计算全文总字符数
     */
    fun getTextLength(): Int {
        var length = 0
        for (widget in inputWidgets) {
            if (widget is TodoWidget) {
                length += widget.editText.length()
            }
        }
        // Includes the title; titleWidget must exist before any text is counted.
        return length + titleWidget!!.editText.length()
    }

    // 实时更新滚动位置
    fun updateScrollTop(l: Int, t: Int, oldl: Int, oldt: Int) {
        this.scrollTop = t
    }

    /**
     * 是否为预览模式（只读）
     */
    fun isPreviewMode(): Boolean {
        return editMode == 1
    }

    /**
     * 设置编辑模式，切换回编辑模式时按 HTML 内容重新渲染正文
     */
    fun setEditMode(editMode: Int) {
        this.editMode = editMode
        // Preview (true) disables the text fields; edit mode enables them again.
        setTextSelectEnable(isPreviewMode())
        if (!isPreviewMode()) {
            for (widget in inputWidgets) {
                if (widget is TodoWidget) {
                    val contentHtml: CharSequence = widget.savedText ?: ""
                    // Only fields with stored HTML are re-rendered; empty ones keep their current
                    // text.
                    if (contentHtml.length > 0) {
                        val ssb = HtmlSpanFormatter.fromHtml(widget.editText.gravity, widget.savedText)
                        widget.editText.setText(ssb)
                    }
                }
            }
        }
    }

    /**
     * 设置音频监听
     *
     * @param playerListener 回调
     */
    fun setAudioListener(playerListener: AudioActionListener?) {
        audioListener = playerListener
    }

    fun setImageClickListener(listener: ImageActionListener?) {
        imageClickListener = listener
    }

    fun setFocusListener(listener: EditorFocusListener?) {
        focusListener = listener
    }

    fun setTextCountChangeListener(listener: TextCountListener?) {
        textCountChangeListener = listener
    }

    fun setTextSelectionChangeListener(listener: TextSelectionListener?) {
        textSelectionChangeListener = listener
    }

    fun setTextSelectEnable(textSelectEnable: Boolean) {
        titleWidget!!.editText.hint = if (context != null && !isPreviewMode()) context.getString(R.string.editor_title_hint) else ""

        // Inverse of the argument: selection/preview mode means fields are disabled.
        widgetsEnabled = !textSelectEnable
        for (i in inputWidgets.indices) {
            val widget = inputWidgets[i] ?: continue
            if (widget is TodoWidget) {
                if (widget.editText != null) {
                    widget.editText.hint = if (context != null && !isPreviewMode()) context.getString(R.string.editor_content_hint) else ""
                    applyEditableState(widget.editText)
                }
            } else if (widget is ImageWidget) {
                widget.getImageLayout().setPreViewAndRefresh(textSelectEnable)
            }
        }
        if (widgetsEnabled && titleWidget != null && lastFocusEdit != null) {
            // Back in edit mode without window focus, after 100 ms the title takes focus and, for
            // a BaseActivity context, the soft keyboard is shown.
            if (!lastFocusEdit!!.hasWindowFocus()) {
                titleWidget!!.editText.postDelayed({
                    titleWidget!!.editText.isFocusable = true
                    titleWidget!!.editText.isFocusableInTouchMode = true
                    titleWidget!!.editText.requestFocus()
                    titleWidget!!.editText.setSelection(titleWidget!!.editText.selectionStart)

                    val context = getContext()
                    if (context is BaseActivity) {
                        context.showSoftInput(titleWidget!!.editText)
                    }

                }, 100)
            }

        }
    }

    fun applyEditableState(editText: EditText?) {
        if (editText == null) return
        editText.isLongClickable = widgetsEnabled
        editText.isEnabled = widgetsEnabled
    }

    fun findInputWidget(editText: EditText?): BaseWidget? {
        for (i in inputWidgets.indices) {
            val widget = inputWidgets.get(i)
            if (widget != null && widget.editText == editText) {
                return widget
            }
        }
        return null
    }

    fun createTitleWidget() {
        val twi = TitleWidget(getContext(), this, isPreviewMode(), focusChangeListener)
        titleWidget = twi
        twi.setCallback(this)
        twi.editText.setOnKeyListener(keyListener)
        twi.editText.addTextChangedListener(textWatcher)
        twi.editText.setAccessibilityDelegate(textAccessibilityDelegate)
        twi.editText.onFocusChangeListener = focusChangeListener
        twi.editText.setFilters(
            arrayOf<InputFilter>(
                InputLengthFilter(
                    layerContext, maxTextCount
                )
            )
        )
        addView(twi.rootView)

        lastFocusEdit = twi.editText
    }

    fun createFirstTextWidget(text: DiaryBodyText?): TodoWidget {
        val todoWidget = createTextWidget(text)
        firstContentWidget = todoWidget
        lastFocusEdit = todoWidget.editText
        return firstContentWidget!!
    }

    /**
     * 显示备忘录标题
     */
    fun setEntryTitle(diaryEntry: MemoEntity) {
        if (diaryEntry.title != null) {
            titleWidget!!.editText.setText(diaryEntry.title)
        }
    }

    // 标题中按下回车：光标后的文字移到第一个正文输入框开头
    override fun onEnter() {
        try {
            val title = titleWidget ?: return
            val content = firstContentWidget ?: return
            val titleEt = title.editText ?: return
            val contentEt = content.editText ?: return

            val editable = titleEt.text
            val cursorPos = titleEt.selectionStart
            val len = editable.length

            // selectionStart is -1 when the title has no selection; nothing is moved then.
            if (cursorPos < 0 || cursorPos > len) return

            val beforeSpan = editable.subSequence(0, cursorPos)
            val afterSpan = if (cursorPos == len) "" else editable.subSequence(cursorPos, len)

            // Enter at the end of the title only moves focus to the start of the first content
            // field.
            if (afterSpan.isEmpty()) {
                titleEt.clearFocus()
                contentEt.requestFocus()
                contentEt.setSelection(0, 0)
            } else {
                // Example: "Trip plan" with the caret at 4 leaves "Trip" in the title and puts "
                // plan" at the front of the first content field.
                titleEt.setText(beforeSpan)
                titleEt.setSelection(beforeSpan.length, beforeSpan.length)

                val contentText = contentEt.text
                contentText?.insert(0, "" + afterSpan)
            }

        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }


}
