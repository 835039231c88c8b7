package com.quamelio.audiorecorder.others;

/**
 * The drawer's FAQ entry: the questions and answers of PaymentQuestions.
 */
public class FaqActivity extends PaymentQuestions {
}
